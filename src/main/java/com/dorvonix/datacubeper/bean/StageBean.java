/*
 * Parses one instalment record, of the BillStageTypeFenqi or BillStageTypeKaDai kind, from a JSON
 * object. The constructor picks the key prefix by type, fq_ or kd_, and reads the same set of
 * fields under it. It stores the type so later code can tell the two kinds apart. Counts, amounts
 * and the fee are kept as raw strings.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.ui.fragment.BillDetailFragment;

import org.json.JSONObject;

public class StageBean {
    private String id;
    private String user_id;
    private String userbankcard_id;
    private String terms_money_total;//分期总金额
    private String terms_money;//分期月支出
    private String terms_ed;//已还期数
    private String terms_total;//总期数
    private String handlingfee;//手续费率
    /**
     * Raw string from the server; nothing here turns it or isfinished into a boolean.
     */
    private String isOnepay;//是为一次性还款 isfinished 否为已经启动
    private String isfinished;//是否结束
    private String remarks;//备注
    private Long created_at;
    /**
     * Not read from JSON; it starts false for every new object and changes only through
     * setUnfolded.
     */
    private boolean unfolded = false;//是否展开
    /**
     * Set only by the constructor's matched case or by setType.
     */
    private BillDetailFragment.BillStageType type;//分期类型

    public StageBean(JSONObject object, BillDetailFragment.BillStageType type) {
        // A null type throws NullPointerException at this switch, because a switch on an enum
        // dereferences it.
        switch (type) {
            case BillStageTypeFenqi:
                // Every key here carries the fq_ prefix except created_at, which both cases read
                // unprefixed. An object with kd_ keys parsed as BillStageTypeFenqi therefore gets
                // empty strings for all prefixed fields.
                id = object.optString("fq_id");
                user_id = object.optString("fq_user_id");
                userbankcard_id = object.optString("fq_userbankcard_id");
                terms_money_total = object.optString("fq_terms_money_total");
                terms_money = object.optString("fq_terms_money");
                terms_ed = object.optString("fq_terms_ed");
                terms_total = object.optString("fq_terms_total");
                handlingfee = object.optString("fq_handlingfee");
                isOnepay = object.optString("fq_isOnepay");
                isfinished = object.optString("fq_isfinished");
                remarks = object.optString("fq_remarks");
                // Scaled by 1000; a missing created_at gives 0.
                created_at = object.optLong("created_at") * 1000;
                // Assigned inside each case rather than before the switch, so a constant that
                // matches neither case leaves this field null along with the others.
                this.type = type;
                break;
            case BillStageTypeKaDai:
                // Same fields as above under kd_ keys. Any field added to one case must be added
                // to the other, or that field stays null for one kind.
                id = object.optString("kd_id");
                user_id = object.optString("kd_user_id");
                userbankcard_id = object.optString("kd_userbankcard_id");
                terms_money_total = object.optString("kd_terms_money_total");
                terms_money = object.optString("kd_terms_money");
                terms_ed = object.optString("kd_terms_ed");
                terms_total = object.optString("kd_terms_total");
                handlingfee = object.optString("kd_handlingfee");
                isOnepay = object.optString("kd_isOnepay");
                isfinished = object.optString("kd_isfinished");
                remarks = object.optString("kd_remarks");
                created_at = object.optLong("created_at") * 1000;
                this.type = type;
                break;
        }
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

    public String getUserbankcard_id() {
        return userbankcard_id;
    }

    public void setUserbankcard_id(String userbankcard_id) {
        this.userbankcard_id = userbankcard_id;
    }

    public String getTerms_money_total() {
        return terms_money_total;
    }

    public void setTerms_money_total(String terms_money_total) {
        this.terms_money_total = terms_money_total;
    }

    public String getTerms_money() {
        return terms_money;
    }

    public void setTerms_money(String terms_money) {
        this.terms_money = terms_money;
    }

    public String getTerms_ed() {
        return terms_ed;
    }

    public void setTerms_ed(String terms_ed) {
        this.terms_ed = terms_ed;
    }

    public String getTerms_total() {
        return terms_total;
    }

    public void setTerms_total(String terms_total) {
        this.terms_total = terms_total;
    }

    public String getHandlingfee() {
        return handlingfee;
    }

    public void setHandlingfee(String handlingfee) {
        this.handlingfee = handlingfee;
    }

    public String getIsOnepay() {
        return isOnepay;
    }

    public void setIsOnepay(String isOnepay) {
        this.isOnepay = isOnepay;
    }

    public String getIsfinished() {
        return isfinished;
    }

    public void setIsfinished(String isfinished) {
        this.isfinished = isfinished;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public boolean isUnfolded() {
        return unfolded;
    }

    public void setUnfolded(boolean unfolded) {
        this.unfolded = unfolded;
    }

    public BillDetailFragment.BillStageType getType() {
        return type;
    }

    public void setType(BillDetailFragment.BillStageType type) {
        this.type = type;
    }
}
