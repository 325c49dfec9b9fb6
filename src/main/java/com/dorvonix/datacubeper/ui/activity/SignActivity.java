/*
 * First registration step: sends an SMS code to the typed phone number and checks the code with
 * the server under the "register" purpose. The send label passes the phone field and itself to
 * OtherUtil, the next button runs checkCodeEvent, and the protocol link opens the agreement page
 * in WebShowActivity. When the code is accepted, the phone number is stored through
 * DataUtil.setMess before SureMessActivity opens and this screen closes.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.OtherUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registration, step one: the phone number and the SMS code sent to it. A code the server
 * accepts leads to the rest of the form in SureMessActivity.
 */
public class SignActivity extends AppCompatActivity {

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendText;
    /**
     * Created in initBasicData with this activity and used only to send codes.
     */
    private OtherUtil otherUtil;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SignActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        initBasicData();
    }

    private void initBasicData() {
        setTitle("快速注册");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        otherUtil = new OtherUtil(this);
        phoneEdit = (EditText) findViewById(R.id.show_phone);
        codeEdit = (EditText) findViewById(R.id.show_code);
        sendText = (TextView) findViewById(R.id.show_send_code);
        sendText.setOnClickListener(new CtOnClickListener());
        findViewById(R.id.show_next).setOnClickListener(new CtOnClickListener());
        findViewById(R.id.show_protocol).setOnClickListener(new CtOnClickListener());
    }

    private void checkCodeEvent() {
        // Both fields must hold text. No format check is made here, so a malformed number or code
        // is only judged by the server.
        if (TextUtils.isEmpty(phoneEdit.getText()) || TextUtils.isEmpty(codeEdit.getText())) {
            Toast.makeText(BaseApplication.getContext(), "数据没有填写完成", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Read into a final local before the request, so the number stored on success is the one
        // that was checked, even if the field changes while the reply is pending.
        final String phone = phoneEdit.getText().toString();
        RemindUtil.remindHUD(this);
        new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().requestCheckPhoneCode(phone, codeEdit.getText().toString(), "register")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The HUD is dismissed here and in onNext, so it closes after a failure as
                        // well as after a reply.
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        // Code 1 means the code was accepted: the phone is saved, the next step
                        // opens and this screen finishes, so Back does not return to it. Any other
                        // code shows the server message and keeps the fields for another try.
                        if (topBean.getCode() == 1) {
                            DataUtil.setMess(phone);
                            SureMessActivity.actionStart(SignActivity.this);
                            finish();
                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_send_code:
                    // No check is made here; OtherUtil receives the phone field itself together
                    // with the send label.
                    otherUtil.sendCodeEvent(phoneEdit, sendText);
                    break;
                case R.id.show_next:
                    checkCodeEvent();
                    break;
                case R.id.show_protocol:
                    WebShowActivity.actionStart(SignActivity.this, "resistrate_agreement.html");
                    break;
                default:
            }
        }
    }
}
