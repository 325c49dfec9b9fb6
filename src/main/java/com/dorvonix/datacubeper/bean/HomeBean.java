/*
 * Holds one tile's title, optional icon resource, detail text and done flag. After construction,
 * only the detail and the flag can change.
 */
package com.dorvonix.datacubeper.bean;

/**
 * A menu or grid tile: title, icon, detail text, and a mark (line) that a checklist uses for
 * "done".
 */
public class HomeBean {
    private String title;
    /**
     * Boxed so the title-and-flag constructor can leave it null, and getImage then returns null.
     */
    private Integer image;
    private String detail;
    private boolean line;

    public HomeBean(String title, Integer image, String detail) {
        this.title = title;
        this.image = image;
        this.detail = detail;
    }

    public HomeBean(String title, int image, String detail, boolean line) {
        this(title, image, detail);
        this.line = line;
    }

    public HomeBean(String title, boolean line) {
        this.title = title;
        this.line = line;
    }

    public String getTitle() {
        return title;
    }

    public Integer getImage() {
        return image;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isLine() {
        return line;
    }

    public void setLine(boolean line) {
        this.line = line;
    }
}
