/*
 * Holds five values fixed once by the constructor, an Integer icon and four strings, and exposes
 * them only through getters, because the class has no setters.
 */
package com.dorvonix.datacubeper.bean;

public class ApplyBean {
    private Integer icon;
    private String title;
    private String detail;
    private String mess;
    private String apply;

    public ApplyBean(Integer icon, String title, String detail, String mess, String apply) {
        this.icon = icon;
        this.title = title;
        this.detail = detail;
        this.mess = mess;
        this.apply = apply;
    }

    /**
     * The icon is a boxed Integer, so this returns null when the constructor was given null.
     */
    public Integer getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getMess() {
        return mess;
    }

    public String getApply() {
        return apply;
    }
}
