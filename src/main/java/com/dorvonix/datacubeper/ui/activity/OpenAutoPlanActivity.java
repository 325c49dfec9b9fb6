/*
 * Collects a bank card's CVV2, expiry month, phone number and SMS code, and submits them to open
 * automatic planning for the card that DataUtil holds. On creation the masked card number and bank
 * name are shown. Tapping send code checks the phone number and requests an SMS; on success a
 * background thread posts a message every second to a main-thread Handler, which runs a 60-step
 * countdown on the send button. The expiry picker stores display text and a seconds timestamp, and
 * submit checks every field before posting and closes the screen when the server returns code 1.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.dorvonix.datacubeper.widget.FillTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 开通自动规划界面
 */

public class OpenAutoPlanActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mTextViewCardNum;
    private TextView mTextViewBank;
    private FillEditView mFillEditViewCVV2;
    private FillTextView mFillTextViewValidity;
    private FillEditView mFillEditViewPhone;
    private FillEditView mFillEditViewCode;
    private TextView mTextViewSendCode;

    //发送验证码倒计时秒数
    private int mSeconds = 60;
    //是否开启线程
    private boolean mIsThreadRunning;
    /**
     * Formats the picked date for display; getTime parses with the same pattern, so the round trip
     * drops the day and time and keeps only year and month.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM");
    private String mDateValidityText;
    /**
     * Seconds timestamp sent as expiry_date; it stays null until a date is picked, and verify
     * blocks submission until then.
     */
    private String mDateValidity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_auto_plan);

        // The activity is the single click listener, and onClick dispatches on the view id.
        findViewById(R.id.button_submit).setOnClickListener(this);

        mTextViewCardNum = (TextView) findViewById(R.id.text_view_card_num);
        mTextViewBank = (TextView) findViewById(R.id.text_view_card_bank);
        mFillEditViewCVV2 = (FillEditView) findViewById(R.id.fill_edit_view_cvv2);
        mFillEditViewPhone = (FillEditView) findViewById(R.id.fill_edit_view_phone);
        mFillEditViewCode = (FillEditView) findViewById(R.id.fill_edit_view_code);
        mFillTextViewValidity = (FillTextView) findViewById(R.id.fill_text_view_validity_time);
        mTextViewSendCode = (TextView) findViewById(R.id.text_view_send_code);
        mFillTextViewValidity.setOnClickListener(this);
        mTextViewSendCode.setOnClickListener(this);

        initActionBar();
        initData();
    }

    private void initActionBar() {
        setTitle("开通自动规划");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initData() {
        String num = DataUtil.getCardBean().getBankcard_num();
        // Numbers of 8 characters or fewer, or empty ones, leave the card text as it is in the
        // layout.
        if (!TextUtils.isEmpty(num) && num.length() > 8) {
            // Keeps the first and last four digits, so "1234567890123456" becomes "卡号：1234 ****
            // **** 3456".
            mTextViewCardNum.setText("卡号：" + num.substring(0, 4) + " **** **** " + num.substring(num.length() - 4));
        }
        mTextViewBank.setText(DataUtil.getCardBean().getBankcard_name());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_submit:
                submit();
                break;
            case R.id.text_view_send_code:
                sendSMS();
                break;
            case R.id.fill_text_view_validity_time:
                // The picker's callback stores the month as text and as a timestamp, then shows
                // the text in the validity field.
                TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        mDateValidityText = mDateFormat.format(date);
                        mDateValidity = getTime(mDateValidityText);
                        mFillTextViewValidity.setMess(mDateValidityText);
                    }
                })
                        .setType(new boolean[]{true, true, false, false, false, false})
                        .setLabel("年", "月", "", "", "", "")
                        .build();
                timePickerView.show();
                break;
        }
    }

    /**
     * Parses the "yyyy/MM" text to local midnight on the first day of that month, then cuts the
     * last three digits off the millisecond string. For a positive value this equals dividing by
     * 1000, so 1500000000000 ms becomes "1500000000".
     */
    public String getTime(String datetime) {
        String timeStamp = null;
        //设置本地时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
        try {
            Date d = sdf.parse(datetime);
            long l = d.getTime();
            timeStamp = String.valueOf(l);
            return timeStamp.substring(0, timeStamp.length() - 3);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp.substring(0, timeStamp.length() - 3);
    }

    /**
     * 验证
     */
    private boolean verify() {
        // Fields are checked in screen order, and only the first missing one gets a toast, so the
        // user fixes one field at a time.
        boolean correct = false;

        if (TextUtils.isEmpty(mFillEditViewCVV2.getText())) {
            Toast.makeText(getApplicationContext(), "请输入cvv2", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mDateValidity)) {
            Toast.makeText(getApplicationContext(), "请选择有效期", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mFillEditViewPhone.getText())) {
            Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mFillEditViewCode.getText())) {
            Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            correct = true;
        }

        return correct;
    }

    private void submit() {
        if (verify()) {
            // The progress HUD shown here is dismissed in both onNext and onError, so each request
            // path closes it.
            RemindUtil.remindHUD(this);

            Map<String, String> params = new HashMap<>();
            params.put("userbankcard_id", DataUtil.getCardBean().getId());
            params.put("cvv2", mFillEditViewCVV2.getText());
            // Appending "" turns the stored timestamp into the string value the map needs.
            params.put("expiry_date", mDateValidity + "");
            params.put("bankcard_tel", mFillEditViewPhone.getText());
            params.put("bind_code", mFillEditViewCode.getText());
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(
                    SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi()
                    .submitOpenAutoPlan(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                            Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            Toast.makeText(getApplicationContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            // For any code other than 1 the server message is still shown, but the
                            // screen stays open so the user can correct the input.
                            if (topBean.getCode() == 1) {
                                OpenAutoPlanActivity.this.finish();
                            }
                        }
                    });
        }
    }

    private void sendSMS() {
        if (TextUtils.isEmpty(mFillEditViewPhone.getText())) {
            Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!mFillEditViewPhone.getText().matches("^[1][345789][0-9]{9}$")) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        } else {
            RemindUtil.remindHUD(this);
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(
                    SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi()
                    .requestBindCardMsg(DataUtil.getCardBean().getBankcard_num(), mFillEditViewPhone.getText())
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
                            // The countdown starts only on code 1, and for other codes the HUD
                            // closes without a toast. Disabling the button first keeps a second
                            // tap from starting another countdown thread while this one runs.
                            if (topBean.getCode() == 1) {
                                mTextViewSendCode.setEnabled(false);
                                // Resets the counter before the thread starts, so every countdown
                                // begins at 60.
                                mSeconds = 60;
                                mIsThreadRunning = true;
                                new InnerThread().start();
                                Toast.makeText(getApplicationContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Loops while mIsThreadRunning is true, sending message 1 about once a second. It does not
     * touch views itself; the Handler does that on the main thread.
     */
    private class InnerThread extends Thread {
        @Override
        public void run() {
            super.run();

            while (mIsThreadRunning) {
                Message.obtain(mHandler, 1).sendToTarget();
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created while the activity is built on the main thread, so its callback runs there and can
     * update the send button.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // The flag is checked again here because ticks already queued may arrive after
                    // the countdown ended or the window detached.
                    if (mIsThreadRunning) {
                        mTextViewSendCode.setText(mSeconds + "秒后可发送");
                        // Shows the value and then counts down: the first tick shows 60 and the
                        // 60th shows 1, then the counter reaches 0 and the button resets.
                        mSeconds--;
                        if (mSeconds <= 0) {
                            mSeconds = 60;
                            // Clearing the flag ends the loop in InnerThread on its next check,
                            // after at most one more sleep.
                            mIsThreadRunning = false;
                            mTextViewSendCode.setText("发送验证码");
                            mTextViewSendCode.setEnabled(true);
                        }
                    }
            }
            return true;
        }
    });

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar up arrow, enabled in initActionBar, simply closes this screen.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown thread's loop and makes the Handler ignore any ticks still queued
        // once the window goes away.
        mIsThreadRunning = false;
    }
}
