/*
 * Parent row of the trade-record list, holding a time label and income and spend amounts as text.
 * Its getItemType returns TYPE_PARENT to keep it distinct from TradeRecordBean rows. Each field
 * stays null until its setter runs.
 */
package com.dorvonix.datacubeper.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class TradeRecordParentBean implements MultiItemEntity {
    /**
     * Differs from TradeRecordBean.TYPE_CHILD (1002); the two must stay apart for the list to tell
     * row kinds.
     */
    public static final int TYPE_PARENT = 1001;

    //时间
    private String time;
    //收入金额
    private String incomeMoney;
    //支出金额
    private String spendMoney;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIncomeMoney() {
        return incomeMoney;
    }

    public void setIncomeMoney(String incomeMoney) {
        this.incomeMoney = incomeMoney;
    }

    public String getSpendMoney() {
        return spendMoney;
    }

    public void setSpendMoney(String spendMoney) {
        this.spendMoney = spendMoney;
    }

    @Override
    public int getItemType() {
        return TYPE_PARENT;
    }
}
