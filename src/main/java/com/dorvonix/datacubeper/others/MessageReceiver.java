/*
 * Receives callbacks from the push library's base receiver for registration, unregistration, tag
 * changes, text messages and notification display and click. Each callback only writes a debug log
 * line tagged with this class's simple name; none of them stores or forwards the data it is given.
 * The click callback also logs the simple class name of the supplied context.
 */
package com.dorvonix.datacubeper.others;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MessageReceiver extends XGPushBaseReceiver {
    /**
     * A public no-argument constructor lets the platform create the receiver when a broadcast
     * arrives.
     */
    public MessageReceiver() {
    }

    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {
        Log.d(MessageReceiver.class.getSimpleName(), "onRegisterResult: ");
    }

    @Override
    public void onUnregisterResult(Context context, int i) {
        Log.d(MessageReceiver.class.getSimpleName(), "onUnregisterResult: ");
    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {
        Log.d(MessageReceiver.class.getSimpleName(), "onSetTagResult: ");
    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {
        Log.d(MessageReceiver.class.getSimpleName(), "onDeleteTagResult: ");
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        Log.d(MessageReceiver.class.getSimpleName(), "onTextMessage: ");
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        Log.d(MessageReceiver.class.getSimpleName(), "onNotifactionClickedResult: " + context.getClass().getSimpleName());
        if (context == null || xgPushClickedResult == null)
            return;
        if (xgPushClickedResult.getActionType() == 0) {
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        Log.d(MessageReceiver.class.getSimpleName(), "onNotifactionShowedResult: ");
    }
}
