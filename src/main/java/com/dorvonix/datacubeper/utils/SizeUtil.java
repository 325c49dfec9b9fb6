package com.dorvonix.datacubeper.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import com.dorvonix.datacubeper.app.BaseApplication;

/**
 * Sizes relative to the screen.
 */
public class SizeUtil {

    public static DisplayMetrics screenSize() {
        return BaseApplication.getContext().getResources().getDisplayMetrics();
    }

    /**
     * A size drawn for a screen base units wide, scaled to this screen's width in pixels.
     */
    public static int transRatio(float value, float base) {
        return (int) (value * screenSize().widthPixels / base);
    }

    public static int transFromDip(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, screenSize());
    }

    /**
     * Sets the dialog's width and height as parts of the screen's width and height; 0 wraps the
     * content.
     */
    public static void setDialogAttribute(Context context, Dialog dialog, double width, double height) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (metrics.widthPixels * width);
        params.height = height == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (metrics.heightPixels * height);
        window.setAttributes(params);
    }
}
