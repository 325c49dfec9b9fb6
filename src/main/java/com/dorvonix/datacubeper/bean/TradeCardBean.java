/*
 * Converts one card JSON object into a TradeCardBean through trans. Two string flags become
 * booleans, and a failure count that may be absent becomes an empty string. The fields have no
 * setters, so they stay fixed after trans.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.common.CommonBean;

import java.io.Serializable;

import org.json.JSONObject;

public class TradeCardBean extends CommonBean implements Serializable {

    private String bankcard_name;

    private String bankcard_num;

    private String id;

    private String fail_money_count;

    private boolean is_replanning;

    private boolean is_restart;

    public TradeCardBean() {

    }

    @Override
    public Object trans(JSONObject jsonObject) {
        TradeCardBean cardBean = new TradeCardBean();
        cardBean.bankcard_name = jsonObject.optString("bankcard_name");
        cardBean.bankcard_num = jsonObject.optString("bankcard_num");
        cardBean.id = jsonObject.optString("id");
        // True only for the exact text "1". Values such as "0", "true" or "2", or a missing key,
        // all give false.
        cardBean.is_replanning = jsonObject.optString("is_replanning").equals("1");
        cardBean.is_restart = jsonObject.optString("is_restart").equals("1");
        // isNull covers both a missing key and a JSON null, and both give "". This means
        // getFail_money_count never returns null for beans built by trans.
        cardBean.fail_money_count = (jsonObject.isNull("fail_money_count") ? "" : jsonObject.optString("fail_money_count"));
        return cardBean;
    }

    public String getBankcard_name() {
        return bankcard_name;
    }

    public String getBankcard_num() {
        return bankcard_num;
    }

    public String getId() {
        return id;
    }

    public boolean isIs_replanning() {
        return is_replanning;
    }

    public boolean isIs_restart() {
        return is_restart;
    }

    public String getFail_money_count() {
        return fail_money_count;
    }
}
