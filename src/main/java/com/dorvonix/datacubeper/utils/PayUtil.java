/*
 * Runs an Alipay payment in two stages: aliPayEvent asks the server to create an order, and
 * payEvent hands the returned order string to the Alipay SDK on a worker thread. The SDK result
 * comes back through mHandler, which reports to the stored DealInterface. That callback receives
 * this PayUtil, so the caller can read the trade number and amount saved during the order request.
 */
package com.dorvonix.datacubeper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.DealInterface;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;

import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayUtil {
    public static String pay_balance = "yundous";
    public static String pay_upgrade = "upgrade";
    /**
     * Passed as the first argument of requestCreateOrder in aliPayEvent.
     */
    public static String aliPay = "alipay";
    public static String wxPay = "wxpay";
    private String orderInfo;
    private DealInterface dealInterface;
    private String out_trade_no;
    private String trade_amount;
    /**
     * Tags the message posted by the pay thread so the handler knows it carries an SDK result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as paid; any other status, including an empty one,
                    // goes to failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(BaseApplication.getContext(), "支付成功", Toast.LENGTH_SHORT).show();
                        // Passes this object so the caller can read getOut_trade_no and
                        // getTrade_amount.
                        dealInterface.success(PayUtil.this);
                    } else {
                        dealInterface.failure();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Saves the amount and callback first, because the handler and the getters read them later;
     * with no network only a toast is shown.
     */
    public void aliPayEvent(final Activity activity,String type,String amount,DealInterface dealInterface){
        if (StateUtil.isNetworkAvailable()) {
            this.trade_amount = amount;
            this.dealInterface = dealInterface;
            RemindUtil.remindHUD(activity);
            RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper.getRequestApi().requestCreateOrder(aliPay,type,amount)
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
                            // The order string arrives with "&amp;" entities, which are turned
                            // back into "&" before the string reaches the SDK.
                            orderInfo = topBean.getResponse().optJSONObject("respData").optString("order_info").replace("&amp;", "&");
                            out_trade_no = topBean.getResponse().optJSONObject("respData").optString("out_trade_no");
                            // Uses the callback saved above, which payEvent stores again.
                            payEvent(activity, orderInfo, PayUtil.this.dealInterface);
                        }
                    });
        }else{
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pays an order already made through Alipay on a thread of its own; "9000" calls success,
     * anything else failure.
     */
    public void payEvent(final Activity activity, final String orderInfo, DealInterface dealInterface) {
        // Stored so the handler, which runs later, can report to this callback.
        this.dealInterface = dealInterface;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user finishes in Alipay, which is why it runs on its own
                // thread and not the main one.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Sends the result back to mHandler's thread, because the callbacks must not run
                // on this worker thread.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getTrade_amount() {
        return trade_amount;
    }
}
