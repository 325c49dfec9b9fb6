/*
 * Reads one record straight from a JSONObject in its only constructor: an id, a creation time,
 * consumption and repayment text, bank card number and name, and operation steps. Getters expose
 * the values, and with no setters the fields stay fixed after construction.
 */
package com.dorvonix.datacubeper.bean;

import org.json.JSONObject;

public class DesignFailBean {

    private String id;

    private Long date;//创建时间

    private String xiaofei;//消费

    private String huankuan;//还款

    private String bcard_num;//银行卡

    private String bankcard_name;//银行名称

    private String operation;//操作步骤

    public DesignFailBean(JSONObject jsonObject) {

        this.id = jsonObject.optString("id");

        // Multiplies by 1000, treating the JSON value as seconds and storing milliseconds, e.g.
        // 1500000000 becomes 1500000000000. A missing key gives 0.
        this.date = jsonObject.optLong("date") * 1000;

        this.xiaofei = jsonObject.optString("xiaofei");

        this.huankuan = jsonObject.optString("huankuan");

        this.bcard_num = jsonObject.optString("bcard_num");

        this.bankcard_name = jsonObject.optString("bankcard_name");

        this.operation = jsonObject.optString("operation");

    }

    public String getId() {
        return id;
    }

    public Long getDate() {
        return date;
    }

    public String getXiaofei() {
        return xiaofei;
    }

    public String getHuankuan() {
        return huankuan;
    }

    public String getBcard_num() {
        return bcard_num;
    }

    public String getBankcard_name() {
        return bankcard_name;
    }

    public String getOperation() {
        return operation;
    }
}
