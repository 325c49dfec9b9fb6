/*
 * Checks in two chained requests whether the user is verified and then whether the user is a
 * member, and hands the outcome to a DealInterface. requestDealState posts to the identify link. A
 * status of 1 leads on to requestMemUpgrade, which posts to the upgrade-detail link. Each step
 * stores one of the three constants in state before calling success with this object, so the
 * caller reads getState inside success. Request errors show a toast and call failure.
 */
package com.dorvonix.datacubeper.request;

import android.content.Context;
import android.widget.Toast;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 请求处理
 */

public class RequestSubOther {

    /**
     * Possible values of state. Only the response callbacks below set them.
     */
    public static final int not_vertify = 1;
    public static final int not_member = 2;
    public static final int can_deal = 3;

    /**
     * Stays 0, which matches none of the constants, until a response arrives. Each later call
     * overwrites it.
     */
    private int state;

    /**
     * canload decides whether the progress HUD is shown. The callback that ends the chain
     * dismisses it.
     */
    public void requestDealState(final Context context, boolean canload, final DealInterface dealInterface) {
        // Without a network only a toast appears, and dealInterface is never called.
        if (StateUtil.isNetworkAvailable()) {
            if (canload)
                RemindUtil.remindHUD(context);
            // The single converter wraps the raw JSON in TopBean, so respData is read straight
            // from getResponse.
            RequestHelper requestHelper = new RequestHelper(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // Runs on the io scheduler and delivers on the main thread, so the toasts and the HUD
            // are touched on the UI thread.
            requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(),
                    BaseApplication.getKey(), context.getString(R.string.slink_data_identify))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                            dealInterface.failure();
                        }

                        @Override
                        public void onNext(TopBean Bean) {
                            // A status of 1 continues to the member check and leaves the HUD up.
                            // Any other value, including a missing status (optInt gives 0), ends
                            // the chain as not verified.
                            if (Bean.getResponse().optJSONObject("respData").optInt("status") == 1)
                                requestMemUpgrade(context, dealInterface);
                            else {
                                RemindUtil.dismiss();
                                // Set before success so the callback sees the new value through
                                // getState.
                                state = RequestSubOther.this.not_vertify;
                                dealInterface.success(RequestSubOther.this);
                            }
                        }
                    });
        } else
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
    }

    /**
     * Second step, reached only from requestDealState after a status of 1.
     */
    private void requestMemUpgrade(final Context context, final DealInterface dealInterface) {
        if (StateUtil.isNetworkAvailable()) {
            RequestHelper requestHelper = new RequestHelper(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), context.getString(R.string.slink_data_upgrade_detail)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    RemindUtil.dismiss();
                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    dealInterface.failure();
                }

                @Override
                public void onNext(TopBean Bean) {
                    // Dismissed first because both branches end the chain.
                    RemindUtil.dismiss();
                    // A vip_status of 1 gives can_deal. Anything else, including an absent field
                    // read as 0, gives not_member.
                    if (Bean.getResponse().optJSONObject("respData").optInt("vip_status") == 1) {
                        state = RequestSubOther.this.can_deal;
                        dealInterface.success(RequestSubOther.this);
                    } else {
                        state = RequestSubOther.this.not_member;
                        dealInterface.success(RequestSubOther.this);
                    }
                }
            });
        } else
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the last outcome, or 0 before any response.
     */
    public int getState() {
        return state;
    }
}
