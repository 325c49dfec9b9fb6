/*
 * Describes one day offered for picking, with its weekday, the first day of its month and a
 * selection flag that starts false.
 */
package com.dorvonix.datacubeper.bean;

import java.util.Calendar;

public class PickTimeBean {
    long lessTime;//本月第一天时间戳
    long time;//日期时间戳
    int weekDay;
    boolean select;//是否选中

    public PickTimeBean(long time) {
        this.time = time;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // weekDay is taken before the day is moved, so it belongs to time itself. lessTime keeps
        // time's hour and minute, so 15 March 10:30 gives 1 March 10:30.
        weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        this.lessTime = calendar.getTimeInMillis();
        select = false;
    }

    @Override
    public String toString() {
        return "PickTimeBean{" +
                "select=" + select +
                ", time=" + time +
                ", lessTime=" + lessTime +
                ", weekDay=" + weekDay +
                '}';
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public long getTime() {
        return time;
    }

    public long getLessTime() {
        return lessTime;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public boolean isSelect() {
        return select;
    }
}
