/*
 * Shows and hides one spinning progress HUD shared by the whole app, with a padded label that has
 * a default text.
 */
package com.dorvonix.datacubeper.utils;

import android.content.Context;
import android.graphics.Color;

import com.kaopiz.kprogresshud.KProgressHUD;

public class RemindUtil {
    /**
     * Only the latest HUD is kept, so showing a new one before closing the old one leaves dismiss
     * able to close only the newer.
     */
    public static KProgressHUD kProgressHUD;

    public static KProgressHUD remindHUD(Context context, String content) {
        // A null text uses the default label; any label is padded with three spaces on each side.
        String label = content == null?"   加载中   ":"   "+content+"   ";
        kProgressHUD = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0f)
                .setBackgroundColor(Color.parseColor("#66000000"))
                .show();
        return kProgressHUD;
    }

    public static KProgressHUD remindHUD(Context context){
        return remindHUD(context,null);
    }

    public static void dismiss(){
        if(kProgressHUD != null){
            kProgressHUD.dismiss();
        }
    }
}
