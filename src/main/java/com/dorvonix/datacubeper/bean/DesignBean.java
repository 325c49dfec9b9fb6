/*
 * Represents one plan row, either parsed from JSON by trans or assembled by the three-argument
 * constructor from a server reply and a CardBean. It implements MultiItemEntity, so a multi-type
 * list can pick a layout from getItemType, which looks only at operation and done_type. Timestamps
 * are scaled by 1000, and business becomes a nested BusinessBean when present.
 */
package com.dorvonix.datacubeper.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dorvonix.datacubeper.common.CommonBean;

import java.io.Serializable;

import org.json.JSONObject;

public class DesignBean extends CommonBean implements MultiItemEntity, Serializable {
    private String id;//计划id
    private Long add_time;//添加时间
    private String bcard_num;//银行卡号
    private String bankcard_name;//银行卡名
    private String b_name;
    private String operation;//计划名
    private String plan_type;//计划种类
    private Long update_time;//执行时间
    private String done_type;
    private String done_msg;//执行描述
    private String amount;//金额
    private String is_pos;//10 自动，11 POS，其他
    private BusinessBean business;//POS消费的商户

    /**
     * Needed by trans, which fills a fresh instance rather than this one.
     */
    public DesignBean() {
    }

    /**
     * Fills only the display fields, so id, operation, plan_type, update_time, is_pos and business
     * stay null. getItemType therefore returns 1003 for these objects, because a null operation
     * does not equal "0", unless setOperation("0") is called afterwards.
     */
    public DesignBean(boolean vip, JSONObject ret, CardBean bean) {
        add_time = ret.optLong("time") * 1000;
        // Masks the card number to its last four characters: 1234567890 gives " [***7890]". A
        // number of four characters or fewer is kept whole, so 12 gives " [***12]". The leading
        // space is part of the value, and a null card number throws NullPointerException.
        bcard_num = bean.getBankcard_num().length() <= 4 ? " [***" + bean.getBankcard_num() + "]" : " [***" + bean.getBankcard_num().substring(bean.getBankcard_num().length() - 4) + "]";
        bankcard_name = bean.getBankcard_name();
        // vip picks the consumption labels (消费, xiaofei); otherwise the repayment labels (还款,
        // huankuan) are used. done_type is what getItemType later compares with xiaofei.
        done_msg = vip?"消费":"还款";
        done_type = vip?"xiaofei":"huankuan";
        amount = ret.optString("money");
    }

    @Override
    public Object trans(JSONObject object) {
        DesignBean designBean = new DesignBean();
        designBean.id = object.optString("id");
        designBean.add_time = object.optLong("add_time") * 1000;
        designBean.bcard_num = object.optString("bcard_num");
        // A JSON null bankcard_name becomes an empty string; the other strings use optString
        // directly.
        designBean.bankcard_name = object.isNull("bankcard_name") ? "" : object.optString("bankcard_name");
        designBean.b_name = object.optString("b_name");
        designBean.operation = object.optString("operation");
        designBean.plan_type = object.optString("plan_type");
        designBean.update_time = object.optLong("update_time") * 1000;
        designBean.done_type = object.optString("done_type");
        designBean.done_msg = object.optString("done_msg");
        designBean.amount = object.optString("amount");
        designBean.is_pos = object.optString("is_pos");
        // business is null when the key is missing or its value is not a JSON object; otherwise
        // that object is handed to the BusinessBean constructor.
        designBean.business = object.optJSONObject("business") == null ? null : new BusinessBean(object.optJSONObject("business"));
        return designBean;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(Long add_time) {
        this.add_time = add_time;
    }

    public String getBcard_num() {
        return bcard_num;
    }

    public void setBcard_num(String bcard_num) {
        this.bcard_num = bcard_num;
    }

    public String getBankcard_name() {
        return bankcard_name;
    }

    public void setBankcard_name(String bankcard_name) {
        this.bankcard_name = bankcard_name;
    }

    public String getB_name() {
        return b_name;
    }

    public void setB_name(String b_name) {
        this.b_name = b_name;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getPlan_type() {
        return plan_type;
    }

    public void setPlan_type(String plan_type) {
        this.plan_type = plan_type;
    }

    public Long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Long update_time) {
        this.update_time = update_time;
    }

    public String getDone_type() {
        return done_type;
    }

    public void setDone_type(String done_type) {
        this.done_type = done_type;
    }

    public String getDone_msg() {
        return done_msg;
    }

    public void setDone_msg(String done_msg) {
        this.done_msg = done_msg;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getIs_pos() {
        return is_pos;
    }

    public BusinessBean getBusiness() {
        return business;
    }

    /**
     * 1001: a consumption not yet done, which the swipe menu can delete; 1002: a repayment not yet
     * done; 1003: a done row.
     */
    @Override
    public int getItemType() {
        if (!"0".equals(operation)) {
            return 1003;
        }
        return "xiaofei".equals(done_type) ? 1001 : 1002;
    }
}
