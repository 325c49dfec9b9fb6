/*
 * Loads the saved mailing name, phone and address of the POS application into three input rows and
 * sends them back after checks. onCreate calls initBasicData to bind the rows and the submit
 * listener before requestData runs, so the views are set when the response arrives. Submitting
 * checks that all three rows are filled and that a network is present. It then shows a HUD and
 * posts the three fields to the mail endpoint, and FinishSubscriber handles the result.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.FinishSubscriber;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.Input2View;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * POS application, row "1、POS机器邮寄信息": where the POS machine is mailed to (recive_name,
 * recive_phone, recive_addr). Prefilled from the application record; saved like PosTermActivity.
 */
public class PosMailActivity extends AppCompatActivity {

    /**
     * Bound once in initBasicData, then read both by the prefill response and by the submit
     * handler.
     */
    private Input2View nameView, telView, addressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_mail);
        initBasicData();
        requestData();
    }

    private void initBasicData() {
        setTitle("申请开通POS");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        nameView = (Input2View) findViewById(R.id.show_name);
        telView = (Input2View) findViewById(R.id.show_tel);
        addressView = (Input2View) findViewById(R.id.show_address);
        findViewById(R.id.show_submit).setOnClickListener(new CtOnClickListener());
    }

    /**
     * Fetches the application record on an IO thread and delivers it on the main thread, because
     * onNext writes straight into the views. onError and onCompleted do nothing, so a failed load
     * leaves the rows empty for manual entry.
     */
    private void requestData() {
        new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi()
                .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_check_apply_info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // Only code 1 prefills. recive_name decides whether anything is filled:
                        // when it is null, no row is touched. When it is present, a null phone or
                        // address becomes an empty string, so the org.json text for a null is
                        // never shown.
                        if (topBean.getCode() == 1) {
                            JSONObject sendData = topBean.getResponse().optJSONObject("respData");
                            if (!sendData.isNull("recive_name")) {
                                nameView.setMess(sendData.optString("recive_name"));
                                telView.setMess(sendData.isNull("recive_phone") ? "" : sendData.optString("recive_phone"));
                                addressView.setMess(sendData.isNull("recive_addr") ? "" : sendData.optString("recive_addr"));
                            }
                        }
                    }
                });
    }

    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_submit:
                    // The checks run in order: missing fields first, then the network. The HUD and
                    // the request come only after both pass, so a failed check produces a toast
                    // instead of a request.
                    if (!(nameView.isFill() && telView.isFill() && addressView.isFill())) {
                        Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
                    } else if (!StateUtil.isNetworkAvailable()) {
                        Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                    } else {
                        RemindUtil.remindHUD(PosMailActivity.this);
                        // The keys are the same names the record was read by in onNext; for
                        // example, recive_name is both prefilled from and sent back under that
                        // key.
                        Map<String, String> param = new HashMap<>();
                        param.put("recive_name", nameView.mess());
                        param.put("recive_phone", telView.mess());
                        param.put("recive_addr", addressView.mess());
                        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                                .getRequestApi()
                                .requestCommon(getString(R.string.slink_apply_info_mail), param)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new FinishSubscriber(PosMailActivity.this));
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
