/*
 * Turns one balance-change log entry from JSON into a TransBean and adds two derived values.
 * timeMess is the entry's time moved to day 1 of its month through TimeUtil.evaClearTime, and
 * amountNum is the amount parsed as a float. trans fills and returns a fresh object, leaving the
 * receiver untouched.
 */
package com.dorvonix.datacubeper.bean;

import android.util.Log;

import com.dorvonix.datacubeper.common.CommonBean;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.Calendar;

import org.json.JSONObject;

public class TransBean extends CommonBean {
    private String lg_order_sn;//交易单号
    private String lg_type;//变更类型
    private String lg_amount;//变更金额
    private long lg_add_time;//变更时间
    private long timeMess;//变更时间的月份
    private String lg_desc;//变更描述

    private float amountNum;//变更金额

    @Override
    public Object trans(JSONObject object) {
        TransBean transBean = new TransBean();
        transBean.lg_order_sn = object.optString("lg_order_sn");
        transBean.lg_type = object.optString("lg_type");
        transBean.lg_amount = object.optString("lg_amount");
        transBean.lg_add_time = object.optLong("lg_add_time") * 1000;
        transBean.lg_desc = object.optString("lg_desc");
        Calendar calendar = TimeUtil.evaClearTime(transBean.lg_add_time);
        // Only the day is changed, so timeMess keeps whatever time of day evaClearTime left; 20
        // May gives 1 May.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        transBean.timeMess = calendar.getTimeInMillis();
        Log.d(TransBean.class.getSimpleName(), "trans: "+transBean.lg_amount);
        // A leading plus sign is dropped before parsing: "+12.50" gives 12.5 and "-3" gives -3.0.
        // An empty or non-numeric lg_amount makes Float.parseFloat throw NumberFormatException out
        // of trans. A missing key gives an empty string, so it throws too.
        if(transBean.lg_amount.startsWith("+")){
            transBean.amountNum = Float.parseFloat(transBean.lg_amount.substring(1));
        }else{
            transBean.amountNum = Float.parseFloat(transBean.lg_amount);
        }
        return transBean;
    }

    @Override
    public String toString() {
        return "TransBean{" +
                "lg_order_sn='" + lg_order_sn + '\'' +
                ", lg_type='" + lg_type + '\'' +
                ", lg_amount='" + lg_amount + '\'' +
                ", lg_add_time=" + lg_add_time +
                ", lg_desc='" + lg_desc + '\'' +
                ", timeMess=" + timeMess +
                ", amountNum=" + amountNum +
                '}';
    }

    public long getTimeMess() {
        return timeMess;
    }

    public float getAmountNum() {
        return amountNum;
    }

    public String getLg_order_sn() {
        return lg_order_sn;
    }

    public String getLg_type() {
        return lg_type;
    }

    public String getLg_amount() {
        return lg_amount;
    }

    public long getLg_add_time() {
        return lg_add_time;
    }

    public String getLg_desc() {
        return lg_desc;
    }
}
