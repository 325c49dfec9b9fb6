/*
 * Static checks of device state: whether a network is connected, hiding the keyboard and clearing
 * focus, and whether external storage is mounted for writing or reading.
 */
package com.dorvonix.datacubeper.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorvonix.datacubeper.app.BaseApplication;

/**
 * Checks of the device's state: network, keyboard, storage.
 */
public class StateUtil {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as no network.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, gives false.
        return info != null && info.isConnected();
    }

    /**
     * Hides the keyboard and clears the focus of the form field being edited.
     */
    public static void endAllEdit(Activity activity) {
        // With nothing focused there is no keyboard window to hide, so nothing happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Focus is cleared after the keyboard is hidden, so the field stops showing as being
            // edited.
            view.clearFocus();
        }
    }

    public static boolean isExternalStorageWritable() {
        // Writing needs the state MEDIA_MOUNTED exactly; reading below also accepts
        // MEDIA_MOUNTED_READ_ONLY.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
