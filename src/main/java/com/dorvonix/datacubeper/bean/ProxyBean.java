/*
 * Pairs a key with a value that setValue can replace. The four-argument constructor also fixes a
 * title and an event flag.
 */
package com.dorvonix.datacubeper.bean;

public class ProxyBean {

    private String key;

    private String value;

    private String title;

    private boolean event;

    /**
     * Leaves title null and event false.
     */
    public ProxyBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public ProxyBean(String key, String value, String title, boolean event) {
        this.key = key;
        this.value = value;
        this.title = title;
        this.event = event;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEvent() {
        return event;
    }
}
