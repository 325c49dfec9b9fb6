/*
 * Stores app state, the username, and long values such as times in one private SharedPreferences
 * file. Each method opens the file through the application context, so it can be used from
 * anywhere once the application exists. Reads return false, 0 or an empty string when a key has
 * never been saved.
 */
package com.dorvonix.datacubeper.utils;

import android.content.SharedPreferences;

import com.dorvonix.datacubeper.app.BaseApplication;

public class SaveDataUtil {
    /**
     * Name of the preferences file shared by every method here.
     */
    private static final String share_file = "data";
    /**
     * Key names; callers pass these to the generic save and gain methods.
     */
    public static final String share_lock = "lock";
    public static final String share_username = "username";
    public static final String share_password = "password";
    public static final String share_ges_password = "ges";
    public static final String share_id_time = "time";
    public static final String share_num_time = "number";


    public static void saveState(String key,boolean state){
        // MODE_PRIVATE is a static constant read through the context instance; it keeps the file
        // readable only by this app.
        SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences(share_file, BaseApplication.getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, state);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        editor.apply();
    }

    public static void saveMess(String key,String mess){
        SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences(share_file, BaseApplication.getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, mess);
        editor.apply();
    }

    public static void saveLong(String key,long time){
        SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences(share_file, BaseApplication.getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, time);
        editor.apply();
    }

    public static boolean gainStateWithKey(String key){
        SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences(share_file, BaseApplication.getContext().MODE_PRIVATE);
        // A key that was never saved reads as false.
        return sharedPreferences.getBoolean(key, false);
    }

    public static long gainLongWithKey(String key){
        SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences(share_file, BaseApplication.getContext().MODE_PRIVATE);
        // A key that was never saved reads as 0.
        return sharedPreferences.getLong(key, 0);
    }

    public static void saveUserLoginMessage(String username,String password){
        SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences(share_file, BaseApplication.getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(share_username, username);
        // The password is not kept on the device, and one kept by an older version is dropped.
        editor.remove(share_password);
        editor.apply();
    }

    public static String gainStringDataWithKey(String key){
        SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences(share_file, BaseApplication.getContext().MODE_PRIVATE);
        // A key that was never saved reads as an empty string, not null.
        return sharedPreferences.getString(key,"");
    }
}
