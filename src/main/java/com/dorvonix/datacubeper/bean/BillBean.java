/*
 * Builds a bill row from a JSON object and works out which billing period the trade falls in. The
 * constructor copies the fields and scales both timestamps by 1000. It then compares the trade's
 * day of month with the billing day of the card returned by DataUtil.getCardBean(), so a card must
 * be set there before any BillBean is made. currentListDate ends up as the latest billing-day date
 * not after the trade, at the time of day TimeUtil.evaClearTime leaves.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.Calendar;

import org.json.JSONObject;

public class BillBean {
    private Long trade_date;//交易日期
    private int trade_type;//00:支出01:收入
    private String trade_money;//交易金额
    private String pos_name;//交易总类
    private String code;//交易码
    private int add_type;//是否为手动添加账单
    private int reduce_type;//是否缩短账单
    private Long tmp_linetime;//临时额度到期时间

    private Long currentListDate;

    public BillBean(JSONObject object) {
        // A missing key gives 0 from optLong, so trade_date and tmp_linetime become 0 rather than
        // null.
        trade_date = object.optLong("trade_date") * 1000;
        trade_type = object.optInt("trade_type");
        trade_money = object.optString("trade_money");
        pos_name = object.optString("pos_name");
        // code is read from the summary key, not from a code key.
        code = object.optString("summary");
        add_type = object.optInt("add_type");
        reduce_type = object.optInt("reduce_type");
        tmp_linetime = object.optLong("tmp_linetime") * 1000;
        int listDay = TimeUtil.getSign(Calendar.DAY_OF_MONTH, DataUtil.getCardBean().getBill_day_date());
        int billDay = TimeUtil.getSign(Calendar.DAY_OF_MONTH, trade_date);
        Calendar calendar = TimeUtil.evaClearTime(trade_date);
        // On or after the billing day, the period starts in the trade's own month. No clamp is
        // needed here because listDay is at most billDay, which that month already has. Example:
        // billing day 5 and a trade on 20 June give 5 June.
        if (billDay >= listDay) {
            calendar.set(Calendar.DAY_OF_MONTH, listDay);
            currentListDate = calendar.getTimeInMillis();
        } else {
            // The month is stepped back first and the day clamped to that month's length, so a
            // day past the trade's month does not overflow. With day 31, 10 April goes to 31 March
            // and 10 March to 28 or 29 February.
            calendar.add(Calendar.MONTH, -1);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(listDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            currentListDate = calendar.getTimeInMillis();
        }
    }

    public Long getCurrentListDate() {
        return currentListDate;
    }

    /**
     * Lets callers override the derived period date; nothing recomputes it later.
     */
    public void setCurrentListDate(Long currentListDate) {
        this.currentListDate = currentListDate;
    }

    public Long getTrade_date() {
        return trade_date;
    }

    public void setTrade_date(Long trade_date) {
        this.trade_date = trade_date;
    }

    public int getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(int trade_type) {
        this.trade_type = trade_type;
    }

    public String getTrade_money() {
        return trade_money;
    }

    public void setTrade_money(String trade_money) {
        this.trade_money = trade_money;
    }

    public String getPos_name() {
        return pos_name;
    }

    public void setPos_name(String pos_name) {
        this.pos_name = pos_name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getAdd_type() {
        return add_type;
    }

    public void setAdd_type(int add_type) {
        this.add_type = add_type;
    }

    public int getReduce_type() {
        return reduce_type;
    }

    public void setReduce_type(int reduce_type) {
        this.reduce_type = reduce_type;
    }

    public Long getTmp_linetime() {
        return tmp_linetime;
    }

    public void setTmp_linetime(Long tmp_linetime) {
        this.tmp_linetime = tmp_linetime;
    }
}
