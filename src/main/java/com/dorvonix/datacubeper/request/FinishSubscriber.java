package com.dorvonix.datacubeper.request;

import android.app.Activity;
import android.widget.Toast;

import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.utils.RemindUtil;

import rx.Subscriber;

/**
 * The answer to a form's submit: hides the spinner, shows the server's message, and closes the
 * screen when the request succeeded.
 */
public class FinishSubscriber extends Subscriber<TopBean> {

    private Activity activity;

    public FinishSubscriber(Activity activity) {
        this.activity = activity;
    }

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
        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
        if (topBean.getCode() == 1) {
            activity.finish();
        }
    }
}
