/*
 * Reads a value from a JSON object by trying several keys in turn and using the first one that is
 * present, not null and not empty.
 */
package com.dorvonix.datacubeper.utils;

import org.json.JSONObject;

public class BeanUtil {

    public static String optString(JSONObject jsonObject,String ...args){
        String s = "";
        for (int index=0;index<args.length;index++){
            if (!jsonObject.isNull(args[index])&&jsonObject.optString(args[index]).length()>0){
                s = jsonObject.optString(args[index]);
                break;
            }
        }
        return s;
    }

    /**
     * Finds the value by the same key search as optString, then parses it as a whole number times
     * 1000, so "1700" gives 1700000; no match gives 0.
     */
    public static Long optTime(JSONObject jsonObject,String ...args){
        String s = "";
        for (int index=0;index<args.length;index++){
            if (!jsonObject.isNull(args[index])&&jsonObject.optString(args[index]).length()>0){
                s = jsonObject.optString(args[index]);
                break;
            }
        }
        return s.length()>0?Long.parseLong(s)*1000:0;
    }
}
