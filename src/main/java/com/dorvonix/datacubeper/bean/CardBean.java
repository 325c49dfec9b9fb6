/*
 * Maps a card JSON object into a Serializable card record, plus a few flags that are never read
 * from JSON and change only through setters. trans, the CommonBean override, builds and returns a
 * fresh CardBean and leaves the instance it was called on untouched, so any instance, even an
 * empty one, serves as the parser. JSON nulls in some text fields become empty strings, and 0/1
 * integers become booleans. BillBean reads bill_day_date from the card DataUtil.getCardBean()
 * returns, so that field drives bill period grouping.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.common.CommonBean;
import com.dorvonix.datacubeper.utils.BeanUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CardBean extends CommonBean implements Serializable {
    private String id;                  //id
    private String user_id;             //用户id
    private String bankcard_num;       //银行卡号
    private String bankcard_name;      //银行名称
    private String bankcard_tel;        //银行卡预留电话
    private String cardholder;          //姓名
    private String balance;         //账单日额度
    private String thissholdrepay;          //本期应还
    private String surplusrepay;    //剩余待还
    private String fix_line;                  //固定额度
    private String tmp_line;            //临时额度
    private String tmp_line_day;        //临时到期额度
    private String bill_day;                //账单日
    private Long bill_day_date;     //账单日日期
    private Long repay_day_date;            //还款日字段
    private String distance_day;
    //本卡独有控制信息
    private boolean repay_status;//是否达到非运卡还款的条件
    /**
     * Never read from JSON: trans leaves it false and only setRepayed changes it.
     */
    private boolean repayed;//是否还款成功 用于非运卡
    /**
     * Also local only; trans sets it to false and setUnfolded toggles it.
     */
    private boolean unfolded;//是否展开
    private boolean can_planning;//是否可还可以设置计划还款
    private String cvv2;
    /**
     * Milliseconds, or 0 when the key is missing or JSON null.
     */
    private long expiry_date;
    private boolean is_over_repay;
    @Override
    public Object trans(JSONObject object) {
        // A new object is filled instead of this one, so the caller must use the return value.
        CardBean cardBean = new CardBean();
        // Set explicitly so that every parsed card starts with this flag false.
        cardBean.unfolded = false;
        cardBean.id = object.optString("id");
        cardBean.user_id = object.optString("user_id");
        cardBean.bankcard_num = object.optString("bankcard_num");
        // bankcard_name and cardholder go through BeanUtil.optString rather than object.optString,
        // so how they treat missing or null values follows that helper.
        cardBean.bankcard_name = BeanUtil.optString(object, "bankcard_name");
        cardBean.bankcard_tel = object.optString("bankcard_tel");
        cardBean.cardholder = BeanUtil.optString(object, "cardholder");
        cardBean.balance = object.optString("balance");
        // isNull is checked first, so a JSON null or a missing key gives an empty string rather
        // than whatever optString returns for a null value. fix_line and cvv2 follow the same
        // pattern.
        cardBean.thissholdrepay = object.isNull("thissholdrepay")?"":object.optString("thissholdrepay");
        cardBean.surplusrepay = object.optString("surplusrepay");
        cardBean.fix_line = object.isNull("fix_line")?"":object.optString("fix_line");
        cardBean.tmp_line = object.optString("tmp_line");
        cardBean.tmp_line_day = object.optString("tmp_line_day");
        cardBean.bill_day = object.optString("bill_day");
        // Both dates are scaled by 1000. optLong gives 0 for a missing key, so an absent date
        // reads as 0, not null.
        cardBean.repay_day_date = object.optLong("repay_day_date") * 1000;
        cardBean.bill_day_date = object.optLong("bill_day_date") * 1000;
        // True only when the key is present, not JSON null and equal to 1; 0, 2 or a missing key
        // give false.
        cardBean.repay_status = !object.isNull("repay_status")&&object.optInt("repay_status")==1;
        cardBean.can_planning = object.optInt("can_planning")==1;
        cardBean.cvv2 = !object.isNull("cvv2")?object.optString("cvv2"):"";
        // Scaled only when present; a null expiry gives 0, the same as a missing one.
        cardBean.expiry_date = !object.isNull("expiry_date")?object.optLong("expiry_date") * 1000:0;
        cardBean.is_over_repay = object.optInt("is_over_repay")==1;
        // Kept as the raw string; nothing here parses it as a number.
        cardBean.distance_day = object.optString("distance_day");
        return cardBean;
    }

    public boolean isOver_repay() {
        return is_over_repay;
    }
    public String getDistance_day() {
        return distance_day;
    }

    public long getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(long expiry_date) {
        this.expiry_date = expiry_date;
    }

    public String getCvv2() {
        return cvv2;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public boolean isRepayed() {
        return repayed;
    }

    public void setRepayed(boolean repayed) {
        this.repayed = repayed;
    }

    public boolean isRepay_status() {
        return repay_status;
    }

    public void setRepay_status(boolean repay_status) {
        this.repay_status = repay_status;
    }

    public boolean isUnfolded() {
        return unfolded;
    }

    public void setUnfolded(boolean unfolded) {
        this.unfolded = unfolded;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getBankcard_num() {
        return bankcard_num;
    }

    public void setBankcard_num(String bankcard_num) {
        this.bankcard_num = bankcard_num;
    }

    public String getBankcard_name() {
        return bankcard_name;
    }

    public void setBankcard_name(String bankcard_name) {
        this.bankcard_name = bankcard_name;
    }

    public String getBankcard_tel() {
        return bankcard_tel;
    }

    public void setBankcard_tel(String bankcard_tel) {
        this.bankcard_tel = bankcard_tel;
    }

    public String getCardholder() {
        return cardholder;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getThissholdrepay() {
        return thissholdrepay;
    }

    public void setThissholdrepay(String thissholdrepay) {
        this.thissholdrepay = thissholdrepay;
    }

    public String getSurplusrepay() {
        return surplusrepay;
    }

    public void setSurplusrepay(String surplusrepay) {
        this.surplusrepay = surplusrepay;
    }

    public String getFix_line() {
        return fix_line;
    }

    public void setFix_line(String fix_line) {
        this.fix_line = fix_line;
    }

    public String getTmp_line() {
        return tmp_line;
    }

    public void setTmp_line(String tmp_line) {
        this.tmp_line = tmp_line;
    }

    public String getTmp_line_day() {
        return tmp_line_day;
    }

    public void setTmp_line_day(String tmp_line_day) {
        this.tmp_line_day = tmp_line_day;
    }

    public String getBill_day() {
        return bill_day;
    }

    public void setBill_day(String bill_day) {
        this.bill_day = bill_day;
    }

    public Long getRepay_day_date() {
        return repay_day_date;
    }

    public void setRepay_day_date(Long repay_day_date) {
        this.repay_day_date = repay_day_date;
    }

    public Long getBill_day_date() {
        return bill_day_date;
    }

    /**
     * Changing this shifts the periods of BillBeans built afterwards, since each one reads the
     * billing day at construction.
     */
    public void setBill_day_date(Long bill_day_date) {
        this.bill_day_date = bill_day_date;
    }

    public boolean isCan_planning() {
        return can_planning;
    }

    public void setCan_planning(boolean can_planning) {
        this.can_planning = can_planning;
    }
}
