/*
 * Pairs a fixed amount label with a selection flag that a list can toggle through setSelect.
 */
package com.dorvonix.datacubeper.bean;

/**
 * A selectable amount label such as "10元" or "全部".
 */
public class RechargeBean {
    private String money;
    private boolean select;

    public RechargeBean(String money, boolean select) {
        this.money = money;
        this.select = select;
    }

    public String getMoney() {
        return money;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
