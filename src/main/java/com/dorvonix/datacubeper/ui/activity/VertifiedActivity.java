/*
 * Opens the identity verification screen only after its data arrives. actionStart checks the
 * network, shows a progress HUD and requests the identify data on an IO thread, handling the reply
 * on the main thread. On code 1 it stores respData and a VertifyState in DataUtil's static fields,
 * then starts the activity. onCreate adds one VertifiedNewFragment to the content area, which can
 * read those values from DataUtil.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.fragment.VertifiedNewFragment;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 实名认证: fetches the user's identify state first, hands it to the form through DataUtil, then
 * shows VertifiedNewFragment (read-only when already verified).
 */
public class VertifiedActivity extends AppCompatActivity {

    /**
     * Set from respData's "status": VertifyStateYes when it is 1, VertifyStateNo otherwise.
     */
    public enum VertifyState {
        VertifyStateYes, VertifyStateNo
    }

    public static void actionStart(final Context context) {
        // Without a network, a toast appears and no HUD, request or screen follows.
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RemindUtil.remindHUD(context);
        // The request carries the user's id, key and the identify link string resource; the reply
        // arrives as a TopBean.
        new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), context.getString(R.string.slink_data_identify))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    // Left empty because onNext and onError each dismiss the HUD themselves.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dismissing here keeps the HUD from staying on screen after a failed
                        // request; every error shows the same timeout toast.
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        // Only code 1 opens the screen; any other code shows the server's message
                        // and nothing more.
                        if (topBean.getCode() == 1) {
                            JSONObject respData = topBean.getResponse().optJSONObject("respData");
                            DataUtil.setResponse(respData);
                            // optInt gives 0 for a missing status, so a reply without it counts as
                            // not verified.
                            DataUtil.setVertifyState(respData.optInt("status") == 1 ? VertifyState.VertifyStateYes : VertifyState.VertifyStateNo);
                            // DataUtil is filled before startActivity, so the new screen finds the
                            // values already set.
                            context.startActivity(new Intent(context, VertifiedActivity.class));
                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("实名认证");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the existing fragment, so adding only on
        // first creation avoids stacking a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VertifiedNewFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
