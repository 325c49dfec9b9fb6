/*
 * Holds the card and cardholder details of one query. The only constructor reads them from a
 * JSONObject, and setters can change them afterwards. QueryBean builds it from its apr_send_datas
 * object. It implements Serializable, so a QueryBean holding one can itself be serialized; a
 * non-serializable field would make Java serialization throw NotSerializableException.
 */
package com.dorvonix.datacubeper.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class QueryCardBean implements Serializable {

    private String bankcard_num;//银行卡号

    private String cardholder;//持卡人姓名

    private String identify_ID;//身份证号

    private String bankcard_tel;//银行卡手机号

    private String bank_name;//银行名称

    private String card_name;//卡种名称

    private String card_brand;//卡种品牌

    private String card_level;//卡种等级

    /**
     * Carries no mapping comment but follows the same rule: it is read from the card_crowd_sign
     * key.
     */
    private String card_crowd_sign;

    /**
     * Stored as text, not converted to a boolean here, unlike the "1" checks in TradeCardBean.
     * This applies to card_high_end too.
     */
    private String card_active;//是否激活

    private String card_high_end;//是否高端

    /**
     * Each field reads the JSON key of the same name, and a missing key gives "" rather than null.
     * A null jsonObject throws NullPointerException on the first optString. QueryBean calls this
     * only after its isNull check.
     */
    public QueryCardBean(JSONObject jsonObject) {
        bankcard_num = jsonObject.optString("bankcard_num");
        cardholder = jsonObject.optString("cardholder");
        identify_ID = jsonObject.optString("identify_ID");
        bankcard_tel = jsonObject.optString("bankcard_tel");
        bank_name = jsonObject.optString("bank_name");
        card_name = jsonObject.optString("card_name");
        card_brand = jsonObject.optString("card_brand");
        card_level = jsonObject.optString("card_level");
        card_crowd_sign = jsonObject.optString("card_crowd_sign");
        card_active = jsonObject.optString("card_active");
        card_high_end = jsonObject.optString("card_high_end");

    }

    /**
     * Setters change only this object and write nothing back to any JSON.
     */
    public String getBankcard_num() {
        return bankcard_num;
    }

    public void setBankcard_num(String bankcard_num) {
        this.bankcard_num = bankcard_num;
    }

    public String getCardholder() {
        return cardholder;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    public String getIdentify_ID() {
        return identify_ID;
    }

    public void setIdentify_ID(String identify_ID) {
        this.identify_ID = identify_ID;
    }

    public String getBankcard_tel() {
        return bankcard_tel;
    }

    public void setBankcard_tel(String bankcard_tel) {
        this.bankcard_tel = bankcard_tel;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_brand() {
        return card_brand;
    }

    public void setCard_brand(String card_brand) {
        this.card_brand = card_brand;
    }

    public String getCard_level() {
        return card_level;
    }

    public void setCard_level(String card_level) {
        this.card_level = card_level;
    }

    public String getCard_crowd_sign() {
        return card_crowd_sign;
    }

    public void setCard_crowd_sign(String card_crowd_sign) {
        this.card_crowd_sign = card_crowd_sign;
    }

    public String getCard_active() {
        return card_active;
    }

    public void setCard_active(String card_active) {
        this.card_active = card_active;
    }

    public String getCard_high_end() {
        return card_high_end;
    }

    public void setCard_high_end(String card_high_end) {
        this.card_high_end = card_high_end;
    }
}
