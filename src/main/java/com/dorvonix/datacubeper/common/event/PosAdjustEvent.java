package com.dorvonix.datacubeper.common.event;

/**
 * A change to one plan row, posted on EventBus: "tag" (marked done) and "delete" carry the row in
 * obj; "update" (from the adjust screens) carries the row's type, id and new money and merchant.
 */
public class PosAdjustEvent {
    private String event;
    private Object obj;
    private String type;
    private String id;
    private String money;
    private String businessName;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }
}
