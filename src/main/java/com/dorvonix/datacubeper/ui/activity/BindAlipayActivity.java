/*
 * Collects an account and a real name in two FillEditViews and sends them with requestBindAlipay
 * when the submit button is tapped. The click goes through CtOnClickListener to bindEvent.
 * bindEvent checks that both fields are filled and that a network is available before it shows the
 * progress HUD and starts the request. The request runs on the io scheduler, and FinishSubscriber,
 * given this activity, handles the result on the main thread.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.request.FinishSubscriber;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.FillEditView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 绑定支付宝: the account and the real name, sent with requestBindAlipay. The screens that open
 * it (OurAlipayActivity, the withdrawal) ask for the binding again when they are shown next.
 */
public class BindAlipayActivity extends AppCompatActivity {

    /**
     * Looked up once in initBasicData; bindEvent reads both.
     */
    private FillEditView accountView, nameView;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, BindAlipayActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay);
        initBasicData();
    }

    private void initBasicData() {
        setTitle("绑定支付宝");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        accountView = (FillEditView) findViewById(R.id.show_account);
        nameView = (FillEditView) findViewById(R.id.show_name);
        findViewById(R.id.show_submit).setOnClickListener(new CtOnClickListener());
    }

    private void bindEvent() {
        // Both fields must be filled; if either is empty, a toast stops the submit and no request
        // is sent.
        if (!accountView.isFill() || !nameView.isFill()) {
            Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked after the fields, so an empty form reports missing input even when offline.
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown only after both checks pass, so the early returns never leave a HUD on screen;
        // this method itself does not dismiss it.
        RemindUtil.remindHUD(this);
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().requestBindAlipay(accountView.getText(), nameView.getText())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FinishSubscriber(BindAlipayActivity.this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the submit button is registered with this listener; any other id falls to the empty
     * default.
     */
    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_submit:
                    bindEvent();
                    break;
                default:
            }
        }
    }
}
