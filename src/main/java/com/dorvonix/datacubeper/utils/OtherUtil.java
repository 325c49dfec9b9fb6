/*
 * Handles the phone screens' verification-code button and masks phone and card numbers for
 * display. sendCodeEvent shows the shared progress HUD, asks the server for an SMS code off the
 * main thread, and on success starts a once-per-second countdown on the given TextView. The
 * countdown shares leftTime with later calls, which blocks new requests until it reaches zero. The
 * masking helpers are static and need no instance.
 */
package com.dorvonix.datacubeper.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OtherUtil {
    /**
     * Seconds left before another code may be requested; 0 means a request is allowed. It is set
     * to 30 on success and decreased on the UI thread.
     */
    private int leftTime = 0;
    private String smsCode = "";
    private Timer timer;
    private Activity activity;

    public OtherUtil(Activity activity) {
        this.activity = activity;
    }

    /** A phone number with its middle four digits hidden: "138****0000". */
    public static String transTel(String tel) {
        // Null or shorter strings come back unchanged; longer ones keep everything from index 7
        // on, so 12 digits show five at the end.
        if (tel == null || tel.length() < 11) {
            return tel;
        }
        return tel.substring(0, 3) + "****" + tel.substring(7);
    }

    /**
     * Does nothing while a countdown is running, and shows a toast instead of sending when there
     * is no network or the phone field is empty.
     */
    public void sendCodeEvent(final EditText phoneEdit, final TextView timeText){
        if(leftTime == 0) {
            if(!StateUtil.isNetworkAvailable()){
                Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            }else{
                if (TextUtils.isEmpty(phoneEdit.getText())){
                    Toast.makeText(BaseApplication.getContext(), "尚未填写手机号", Toast.LENGTH_SHORT).show();
                }else {
                    // The HUD is closed in both onError and onNext, so each path of the request
                    // removes it.
                    RemindUtil.remindHUD(activity);
                    RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    requestHelper.getRequestApi().requestSendSMS(phoneEdit.getText().toString())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TopBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    RemindUtil.dismiss();
                                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onNext(TopBean topBean) {
                                    RemindUtil.dismiss();
                                    // Only code 1 starts the countdown; the server's message is
                                    // shown as a toast either way.
                                    if (topBean.getCode() == 1){
                                        leftTime = 30;
                                        timer = new Timer();
                                        // A delay of 0 and a period of 1000 ms make the first tick
                                        // run at once, so the label reads "29秒可再发送" straight away.
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                // Runs on the timer's own thread and stops ticking
                                                // once the activity is closing, so the view is not
                                                // touched afterwards.
                                                if (activity.isFinishing()){
                                                    timer.cancel();
                                                }else {
                                                    // The decrement and the text change run on the UI
                                                    // thread, where views must be updated.
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            --leftTime;
                                                            timeText.setText(leftTime + "秒可再发送");
                                                            // At zero the timer stops and the button text comes
                                                            // back; leftTime 0 lets sendCodeEvent send again.
                                                            if(leftTime==0){
                                                                timer.cancel();
                                                                timeText.setText(activity.getString(R.string.gain_code));
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        },0,1000);
                                    }
                                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        }
    }

    public String getSmsCode() {
        return smsCode;
    }

    /**
     * Masks a card number, keeping `keep` digits at each end: "6222000011112222" with 4 shows as
     * "6222 **** **** 2222"; a number too short to mask is shown as it is.
     */
    public static String transBankCardNum(String num, int keep) {
        // With keep 4 the number needs more than 8 characters: "123456789" gives "1234 **** ****
        // 6789".
        if (num.length() <= keep * 2) {
            return num;
        }
        return num.substring(0, keep) + " **** **** " + num.substring(num.length() - keep);
    }
}
