/*
 * Converts one withdrawal JSON object into a WithDrawBean through trans. It then derives timeMess
 * from the add time by passing it to TimeUtil.evaClearTime and moving the result to day 1. No
 * setters exist, so the fields stay fixed after trans.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.common.CommonBean;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.Calendar;

import org.json.JSONObject;

public class WithDrawBean extends CommonBean {

    /**
     * Filled only by trans; a bean made with the public constructor keeps 0.
     */
    private long timeMess;

    private String pdw_id;
    private String pdw_sn;
    private String pdw_amount;
    private String pdw_pay_account;
    private String pdw_real_name;
    private long pdw_add_time;
    private String pdw_payment_state;

    public WithDrawBean() {

    }

    @Override
    public Object trans(JSONObject jsonObject) {
        WithDrawBean withDrawBean = new WithDrawBean();
        withDrawBean.pdw_id = jsonObject.optString("pdw_id");
        withDrawBean.pdw_sn = jsonObject.optString("pdw_sn");
        withDrawBean.pdw_amount = jsonObject.optString("pdw_amount");
        withDrawBean.pdw_pay_account = jsonObject.optString("pdw_pay_account");
        withDrawBean.pdw_real_name = jsonObject.optString("pdw_real_name");
        // Seconds to milliseconds, with an explicit default of 0 for a missing key. For example,
        // 1500000000 becomes 1500000000000.
        withDrawBean.pdw_add_time = jsonObject.optLong("pdw_add_time", 0) * 1000;
        withDrawBean.pdw_payment_state = jsonObject.optString("pdw_payment_state");
        // first day of the withdrawal's month, used for grouping by month
        Calendar calendar = TimeUtil.evaClearTime(withDrawBean.pdw_add_time);
        // Only the day of month changes, and the other fields of the returned Calendar keep their
        // values, e.g. the 17th moves to the 1st of that month. A missing add time gives 0 ms,
        // which still passes through this step.
        calendar.set(Calendar.DATE, 1);
        // Read after set, so the value reflects day 1.
        withDrawBean.timeMess = calendar.getTimeInMillis();
        return withDrawBean;
    }

    public long getTimeMess() {
        return timeMess;
    }

    public String getPdw_id() {
        return pdw_id;
    }

    public String getPdw_sn() {
        return pdw_sn;
    }

    public String getPdw_amount() {
        return pdw_amount;
    }

    public String getPdw_pay_account() {
        return pdw_pay_account;
    }

    public String getPdw_real_name() {
        return pdw_real_name;
    }

    public long getPdw_add_time() {
        return pdw_add_time;
    }

    public String getPdw_payment_state() {
        return pdw_payment_state;
    }
}
