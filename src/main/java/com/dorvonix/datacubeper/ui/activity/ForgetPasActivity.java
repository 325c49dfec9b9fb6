/*
 * Lets a user who forgot their password confirm a phone number by SMS code before moving on to
 * ResLoginPasLessActivity. Sending validates the network and phone field, stores the code the
 * server returns, and starts a 30-second countdown in leftTime that blocks resends. Submit
 * compares the typed code with that stored value, and only a match passes the number to
 * DataUtil.setMess and opens the next screen.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.FillEditView;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgetPasActivity extends AppCompatActivity {

    private FillEditView telEdit,codeEdit;
    private TextView sendText;
    /**
     * A new Timer is made on each successful send, and it is cancelled once leftTime reaches zero.
     */
    private Timer timer;
    /**
     * Holds the code returned by the last successful send; it starts empty until one succeeds.
     */
    private String code = "";
    /**
     * Seconds left before another code may be requested; zero means sending is allowed.
     */
    private int leftTime = 0;


    public static void actionStart(Context from) {
        Intent intent = new Intent(from, ForgetPasActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pas);
        initBasicData();
        incrementEvent();
    }

    @SuppressWarnings("ConstantConditions")
    private void initBasicData() {
        setTitle("忘记密码");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        telEdit = (FillEditView) findViewById(R.id.show_tel);
        codeEdit = (FillEditView) findViewById(R.id.show_code);
        sendText = (TextView) findViewById(R.id.show_send);
    }

    private void incrementEvent() {
        sendText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                sendCodeEvent();
            }
        });
        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Both fields must be filled before the code is compared; otherwise a toast
                // reports missing information.
                if (codeEdit.isFill()&&telEdit.isFill()) {
                    if (!codeEdit.getText().equals(code)){
                        Toast.makeText(BaseApplication.getContext(),"短信验证码错误",Toast.LENGTH_SHORT).show();
                    }else {
                        // The phone number is handed to DataUtil before the next activity starts,
                        // and finish removes this screen from the back stack.
                        DataUtil.setMess(telEdit.getText());
                        ResLoginPasLessActivity.actionStart(ForgetPasActivity.this);
                        finish();
                    }
                }else{
                    Toast.makeText(BaseApplication.getContext(),"尚有信息没有填写",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void sendCodeEvent() {
        // Taps during the countdown are ignored, so no second request is made inside the window.
        if (leftTime != 0){
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!telEdit.isFill()){
            Toast.makeText(BaseApplication.getContext(),"尚未填写手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        // The HUD is dismissed in both onError and onNext, so either outcome clears it.
        RemindUtil.remindHUD(this);
        RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // The request runs on the io scheduler and its callbacks arrive on the main thread, where
        // the toasts and view updates happen.
        helper.getRequestApi().requestNewPswMsg(telEdit.getText(),"check_referee")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();

                        Toast.makeText(BaseApplication.getContext(),"连接超时",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();

                        Toast.makeText(BaseApplication.getContext(),topBean.getMessage(),Toast.LENGTH_SHORT).show();
                        // Only code 1 starts the countdown; any other value just shows the server
                        // message and leaves leftTime at zero, so the user can retry at once.
                        if (topBean.getCode() == 1){
                            ForgetPasActivity.this.code = topBean.getResponse().optString("respData");
                            leftTime = 30;
                            timer = new Timer();
                            // Zero delay and a one-second period mean the first tick runs
                            // immediately: 30 becomes 29 at once, then 28, and the tick that
                            // reaches 0, about 29 seconds later, cancels the timer and restores
                            // the send label.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the timer's own thread, so the decrement
                                    // and TextView updates are posted to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            leftTime--;
                                            sendText.setText(leftTime +"秒可再发送");
                                            if (leftTime == 0){
                                                timer.cancel();
                                                sendText.setText(getString(R.string.gain_code));
                                            }
                                        }
                                    });
                                }
                            },0,1000);
                        }
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
