/*
 * Passes values between screens through static fields: one screen calls a setter, and a later one
 * calls the getter. Nothing is cleared, so a value stays until it is overwritten or the process
 * ends. Unset values read as null, 0 or false. For example, VertifiedActivity stores the identify
 * response and state here before starting its screen. getBankIconMap is the exception: it builds a
 * fixed bank-to-icon table on first use.
 */
package com.dorvonix.datacubeper.utils;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory hand-over of values from one screen to the next.
 */
public class DataUtil {
    private static CardBean cardBean;
    private static Map<String, Integer> bankIconMap;
    private static String mess;
    private static JSONObject response;
    private static List<Long> times;
    private static int type;
    private static boolean state;
    private static ExportEachActivity.ExportBankType exportBankType;
    private static VertifiedActivity.VertifyState vertifyState;

    public static CardBean getCardBean() {
        return cardBean;
    }

    public static void setCardBean(CardBean cardBean) {
        DataUtil.cardBean = cardBean;
    }

    /**
     * Bank name to its icon; callers fall back to bank_other for a bank that is not here.
     */
    public static Map<String, Integer> getBankIconMap() {
        // Built on the first call and then reused. Only these nine names match, and a name that
        // differs in any character gets null from get.
        if (bankIconMap == null) {
            bankIconMap = new HashMap<>();
            bankIconMap.put("中国银行", R.drawable.bank_icon_zg);
            bankIconMap.put("招商银行", R.drawable.bank_icon_zs);
            bankIconMap.put("光大银行", R.drawable.bank_icon_gd);
            bankIconMap.put("建设银行", R.drawable.bank_icon_js);
            bankIconMap.put("民生银行", R.drawable.bank_icon_ms);
            bankIconMap.put("平安银行", R.drawable.bank_icon_pa);
            bankIconMap.put("浦发银行", R.drawable.bank_icon_pf);
            bankIconMap.put("兴业银行", R.drawable.bank_icon_xy);
            bankIconMap.put("中信银行", R.drawable.bank_icon_zx);
        }
        return bankIconMap;
    }

    public static String getMess() {
        return mess;
    }

    public static void setMess(String mess) {
        DataUtil.mess = mess;
    }

    public static JSONObject getResponse() {
        return response;
    }

    /**
     * VertifiedActivity.actionStart stores the identify respData here; a later call replaces it.
     */
    public static void setResponse(JSONObject response) {
        DataUtil.response = response;
    }

    public static List<Long> getTimes() {
        return times;
    }

    public static void setTimes(List<Long> times) {
        DataUtil.times = times;
    }

    public static int getType() {
        return type;
    }

    public static void setType(int type) {
        DataUtil.type = type;
    }

    public static boolean isState() {
        return state;
    }

    public static void setState(boolean state) {
        DataUtil.state = state;
    }

    public static ExportEachActivity.ExportBankType getExportBankType() {
        return exportBankType;
    }

    public static void setExportBankType(ExportEachActivity.ExportBankType exportBankType) {
        DataUtil.exportBankType = exportBankType;
    }

    public static VertifiedActivity.VertifyState getVertifyState() {
        return vertifyState;
    }

    public static void setVertifyState(VertifiedActivity.VertifyState vertifyState) {
        // VertifiedActivity.actionStart sets this just before it starts the screen.
        DataUtil.vertifyState = vertifyState;
    }
}

