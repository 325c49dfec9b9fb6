/*
 * Carries a typed payload with an int type, a cla string, an every flag and an optional sender
 * name for event delivery. The five-argument constructor delegates to the four-argument one and
 * then sets from. The three-argument constructor leaves every false and from null.
 */
package com.dorvonix.datacubeper.bean;

public class EventBusBean<T> {
    private T object;
    private int type;
    private String cla;
    private boolean every;//是否每隔一个界面接收并处理
    private String from;

    /**
     * from names the sender.
     */
    public EventBusBean(String from, String cla, int type, boolean every, T object) {
        // this(...) must be the first statement, so from is assigned after the delegate has set
        // the other fields.
        this(cla, type, object, every);
        this.from = from;
    }

    public EventBusBean(String cla, int type, T object, boolean every) {
        this.cla = cla;
        this.type = type;
        this.object = object;
        this.every = every;
    }

    public EventBusBean(String cla, int type, T object) {
        this.cla = cla;
        this.type = type;
        this.object = object;
    }

    public String getFrom() {
        return from;
    }

    public boolean isEvery() {
        return every;
    }

    public void setEvery(boolean every) {
        this.every = every;
    }

    public String getCla() {
        return cla;
    }

    public void setCla(String cla) {
        this.cla = cla;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
