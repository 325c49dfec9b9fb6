/*
 * Reads a member's profile from a JSON object in its constructor and exposes it through getters
 * only. The text fields come from optString, so missing keys give empty strings. created_at is
 * scaled by 1000 and is 0 when absent.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.common.CommonBean;

import org.json.JSONObject;

public class MemberBean extends CommonBean {
    private String username;
    private String nickname;
    private String truename;
    private String tel;
    private Long created_at;
    public MemberBean(JSONObject object) {
        this.username = object.optString("username");
        this.nickname = object.optString("nickname");
        this.truename = object.optString("truename");
        this.tel = object.optString("tel");
        this.created_at = object.optLong("created_at") * 1000;
    }

    public String getTel() {
        return tel;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTruename() {
        return truename;
    }

    public Long getCreated_at() {
        return created_at;
    }
}
