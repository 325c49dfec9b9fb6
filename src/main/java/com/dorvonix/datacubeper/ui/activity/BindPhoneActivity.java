/*
 * Lets the user bind a new mobile number. It shows the current number, sends a verification code
 * to the entered number and binds that number once the code checks out. onCreate looks up the
 * views, then attaches the click handlers, then loads the current number. Submitting chains two
 * requests: bindPhoneEvent verifies the code, and only on success does bindNewPhoneEvent bind the
 * number under a progress HUD. The screen closes when the server reports success.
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
import com.dorvonix.datacubeper.utils.OtherUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BindPhoneActivity extends AppCompatActivity {

    private TextView telText;
    private EditText phoneEdit, codeEdit;
    private TextView sendCodeText, submitText;

    /**
     * Built with this activity in initBasicData; the send-code button uses it.
     */
    private OtherUtil otherUtil;

    public static void actionStart(Context from){
        Intent intent = new Intent(from, BindPhoneActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initBasicData();
        // The listeners are attached after initBasicData because sendCodeText and submitText must
        // be found first. The profile request comes last, and its callback writes to telText.
        incrementEvent();
        requestData();
    }

    private void initBasicData(){
        setTitle("绑定新手机");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        telText = (TextView) findViewById(R.id.show_tel);
        phoneEdit = (EditText) findViewById(R.id.show_phone);
        codeEdit = (EditText) findViewById(R.id.show_code);
        sendCodeText = (TextView) findViewById(R.id.show_send_code);
        submitText = (TextView) findViewById(R.id.show_submit);

        otherUtil = new OtherUtil(this);
    }

    private void incrementEvent(){
        sendCodeText.setOnClickListener(new CtOnClickListener());
        submitText.setOnClickListener(new CtOnClickListener());
    }

    /**
     * One class serves both buttons and picks the action by view id. A view with any other id does
     * nothing.
     */
    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()){
                case R.id.show_send_code:
                    // Passes the phone field and the send-code view itself to OtherUtil, whose
                    // sendCodeEvent does the sending.
                    otherUtil.sendCodeEvent(phoneEdit, sendCodeText);
                    break;
                case R.id.show_submit:
                    bindPhoneEvent();
                    break;
            }
        }
    }

    private void requestData(){
        // Fetches the profile with the stored user id and key, to show the currently bound mobile
        // number in telText.
        RequestHelper helper = new RequestHelper(false, true, false,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // A refused request, e.g. an expired login, has no respData and shows the
                        // server message.
                        if (topBean.getCode() != 1) {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject respData = topBean.getResponse().optJSONObject("respData");
                        telText.setText(respData.optString("user_mobil"));
                    }
                });
    }

    private void bindPhoneEvent(){
        // Both the number and the code must be present before any request is made.
        // TextUtils.isEmpty treats null and zero-length text as empty, so text made only of spaces
        // still passes.
        if (TextUtils.isEmpty(phoneEdit.getText()) || TextUtils.isEmpty(codeEdit.getText())) {
            Toast.makeText(BaseApplication.getContext(), "有信息未填写", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()){
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestHelper helper = new RequestHelper(false, true, false,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // This is the first of two steps. The code is checked with purpose "register", and only
        // code 1 goes on to bindNewPhoneEvent.
        helper.getRequestApi().requestCheckPhoneCode(phoneEdit.getText().toString(), codeEdit.getText().toString(), "register")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        if (topBean.getCode() == 1){
                            // The bind step runs only after the code is verified. Any other code
                            // shows the server message and stops the chain.
                            bindNewPhoneEvent();
                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void bindNewPhoneEvent(){
        // Checks the network again because this step runs only after a full server round trip in
        // bindPhoneEvent.
        if (!StateUtil.isNetworkAvailable()){
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The HUD stays up until a callback below dismisses it. Both the error and result paths
        // dismiss it, so a failed request does not leave it showing.
        RemindUtil.remindHUD(this);

        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // Reads the phone field again at this point, so the number sent is whatever the field
        // holds when the code check returns.
        helper.getRequestApi().requestBindPhone(phoneEdit.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        // Only success closes the screen. On failure the server message shows and
                        // the entered fields stay for another try.
                        if (topBean.getCode() == 1){
                            finish();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow, enabled in initBasicData, closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
