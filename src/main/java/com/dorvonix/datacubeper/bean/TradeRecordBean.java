/*
 * Child row of an expandable trade-record list. As a MultiItemEntity, its getItemType returns
 * TYPE_CHILD, so a multi-type adapter can tell it apart from TradeRecordParentBean rows, which
 * return TYPE_PARENT. All eleven fields are strings filled only through setters, since the class
 * has no constructor logic or JSON parsing. Until a setter runs, a field is null.
 */
package com.dorvonix.datacubeper.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class TradeRecordBean extends AbstractExpandableItem<TradeRecordParentBean> implements MultiItemEntity, Serializable {

    /**
     * Must differ from TradeRecordParentBean.TYPE_PARENT (1001); if the two matched, getItemType
     * could not tell parent rows from child rows.
     */
    public static final int TYPE_CHILD = 1002;

    /**
     * Kept as text, and the same goes for poundage: neither is parsed, so any arithmetic must
     * convert them first.
     */
    private String amount;
    private String id;
    private String add_time_text;
    private String payment_state;
    private String poundage;
    private String subject;
    private String payment_state_text;
    private String remarks;
    private String user_id;
    /**
     * Set independently of add_time_text, and payment_state likewise of payment_state_text.
     * Nothing here keeps either pair consistent.
     */
    private String add_time;
    private String pd_sn;


    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdd_time_text() {
        return add_time_text;
    }

    public void setAdd_time_text(String add_time_text) {
        this.add_time_text = add_time_text;
    }

    public String getPayment_state() {
        return payment_state;
    }

    public void setPayment_state(String payment_state) {
        this.payment_state = payment_state;
    }

    public String getPoundage() {
        return poundage;
    }

    public void setPoundage(String poundage) {
        this.poundage = poundage;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPayment_state_text() {
        return payment_state_text;
    }

    public void setPayment_state_text(String payment_state_text) {
        this.payment_state_text = payment_state_text;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getPd_sn() {
        return pd_sn;
    }

    public void setPd_sn(String pd_sn) {
        this.pd_sn = pd_sn;
    }

    @Override
    public String toString() {
        // Lists all eleven fields; unset ones print as "null".
        return "TradeRecordBean{" +
                "amount='" + amount + '\'' +
                ", id='" + id + '\'' +
                ", add_time_text='" + add_time_text + '\'' +
                ", payment_state='" + payment_state + '\'' +
                ", poundage='" + poundage + '\'' +
                ", subject='" + subject + '\'' +
                ", payment_state_text='" + payment_state_text + '\'' +
                ", remarks='" + remarks + '\'' +
                ", user_id='" + user_id + '\'' +
                ", add_time='" + add_time + '\'' +
                ", pd_sn='" + pd_sn + '\'' +
                '}';
    }

    /**
     * Fixed at 0 for every record, whatever its fields hold.
     */
    @Override
    public int getLevel() {
        return 0;
    }

    /**
     * Always TYPE_CHILD, whatever the field values.
     */
    @Override
    public int getItemType() {
        return TYPE_CHILD;
    }
}
