/*
 * Maps one business JSON record, whose keys carry a "cnb_" prefix, into fields, keeps the raw JSON
 * text and adds a selection flag that starts false. The trans method from CommonBean builds a
 * fresh instance through the JSONObject constructor, so both entry points parse the same way. The
 * no-argument and name-only constructors instead create beans that the setters fill.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.common.CommonBean;

import java.io.Serializable;

import org.json.JSONObject;

public class BusinessBean extends CommonBean implements Serializable {

    private String id;//业务id

    private String name;//业务名称

    private String channel_number;//业务渠道号

    private String number;//业务号

    private String channel_terminal_number;//业务标号

    private String bussiness_type;//业务类型

    /**
     * Never read from JSON. Every constructor leaves it false (the name-only one through Java's
     * default), and only setSelect changes it.
     */
    private boolean select;//是否选中

    /**
     * Full text of the source JSONObject, set only by the JSON constructor. It stays null for
     * beans made any other way.
     */
    private String response;//响应内容

    public BusinessBean() {
        select = false;
    }

    /**
     * Each key is read with optString, so a missing key gives "" rather than null.
     */
    public BusinessBean(JSONObject jsonObject) {
        id = jsonObject.optString("cnb_id");
        name = jsonObject.optString("cnb_name");
        channel_number = jsonObject.optString("cnb_channel_number");
        number = jsonObject.optString("cnb_number");
        channel_terminal_number = jsonObject.optString("cnb_channel_terminal_number");
        bussiness_type = jsonObject.optString("cnb_bussiness_type");
        select = false;
        response = jsonObject.toString();
    }

    public BusinessBean(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Leaves out response; call getResponse to see the raw JSON.
        return "BusinessBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", channel_number='" + channel_number + '\'' +
                ", number='" + number + '\'' +
                ", channel_terminal_number='" + channel_terminal_number + '\'' +
                ", bussiness_type='" + bussiness_type + '\'' +
                ", select=" + select +
                '}';
    }

    @Override
    public Object trans(JSONObject jsonObject) {
        // Ignores this instance's state and returns a new bean, so any instance, even an empty
        // one, can act as the converter.
        BusinessBean businessBean = new BusinessBean(jsonObject);
        return businessBean;
    }


    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChannel_number() {
        return channel_number;
    }

    public String getNumber() {
        return number;
    }

    public String getChannel_terminal_number() {
        return channel_terminal_number;
    }

    public String getBussiness_type() {
        return bussiness_type;
    }

    public String getResponse() {
        return response;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannel_number(String channel_number) {
        this.channel_number = channel_number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setChannel_terminal_number(String channel_terminal_number) {
        this.channel_terminal_number = channel_terminal_number;
    }

    public void setBussiness_type(String bussiness_type) {
        this.bussiness_type = bussiness_type;
    }

    public void setResponse(String response) {
        this.response = response;
    }

}
