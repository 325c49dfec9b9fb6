/*
 * Runs a card-binding form in three steps that share the card and phone fields. Typing the card
 * number triggers a bank-name lookup, the send button requests an SMS code and starts a 60 second
 * countdown, and submit posts the card. Subclasses reuse the flow through layoutId, initBasicData,
 * isFilled, submitRequest and onOtherClick. The code request and the submit both go through
 * request, which dismisses the spinner, shows the server's message and acts only when the code is
 * 1.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestApi;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.dorvonix.datacubeper.widget.FillTextView;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 添加储蓄卡: card number (the bank is looked up from it), the card's phone and the SMS bind code.
 * AddCardActivity adds a credit card with the same parts and its own fields.
 */
public class AddCreditActivity extends AppCompatActivity {

    /**
     * Protected so a subclass can read them in its own submitRequest.
     */
    protected FillEditView cardEdit, telEdit, codeEdit;
    protected FillTextView bankText;
    private TextView sendText;
    /**
     * Kept so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer countDownTimer;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AddCreditActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initBasicData, because that method looks views up with
        // findViewById.
        setContentView(layoutId());
        initBasicData();
    }

    protected int layoutId() {
        return R.layout.activity_add_credit;
    }

    protected void initBasicData() {
        setTitle("添加储蓄卡");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        cardEdit = (FillEditView) findViewById(R.id.show_card);
        bankText = (FillTextView) findViewById(R.id.show_bank);
        telEdit = (FillEditView) findViewById(R.id.show_tel);
        codeEdit = (FillEditView) findViewById(R.id.show_code);
        sendText = (TextView) findViewById(R.id.show_send_code);
        // The bank is looked up once ten digits are in, as on the settlement form.
        cardEdit.getMess().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared on every change, so a bank from an earlier number is never submitted,
                // and isFilled fails until a lookup answers.
                bankText.setMess("");
                // Every keystroke from ten digits on starts another lookup. A 16-digit number
                // typed one digit at a time starts seven.
                if (s.length() >= 10) {
                    requestBankName(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendText.setOnClickListener(new CtOnClickListener());
        findViewById(R.id.show_submit).setOnClickListener(new CtOnClickListener());
    }

    private void requestBankName(final String num) {
        // The lookup shows no spinner, and failures are dropped without a message.
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().requestCheckCard(num)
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
                        JSONObject respData = topBean.getResponse().optJSONObject("respData");
                        // An answer for a number that has been changed since is dropped.
                        if (topBean.getCode() == 1 && num.equals(cardEdit.getText())) {
                            bankText.setMess(respData.optString("bank_name"));
                        }
                    }
                });
    }

    private void sendCodeEvent() {
        // The code is bound to this card and phone, so both are needed first.
        if (!cardEdit.isFill() || !telEdit.isFill()) {
            Toast.makeText(BaseApplication.getContext(), "请先填写卡号和手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RemindUtil.remindHUD(this);
        // false makes a successful answer start the countdown instead of closing the screen.
        request(new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().requestBindCardMsg(cardEdit.getText(), telEdit.getText()), false);
    }

    /**
     * Whether every field the request sends is filled.
     */
    protected boolean isFilled() {
        // bankText is filled only by a successful lookup, so an unrecognised card number blocks
        // the submit.
        return cardEdit.isFill() && bankText.isFill() && telEdit.isFill() && codeEdit.isFill();
    }

    /**
     * The debit-card insertion; AddCardActivity overrides this hook.
     */
    protected Observable<TopBean> submitRequest(RequestApi requestApi) {
        return requestApi.requestInsertCreditCard(cardEdit.getText(), bankText.getMess(), telEdit.getText(), codeEdit.getText());
    }

    private void submitEvent() {
        if (!isFilled()) {
            Toast.makeText(BaseApplication.getContext(), "数据没有填写完成", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RemindUtil.remindHUD(this);
        // The one-argument RequestHelper adds the logged-in user's id and key to the form body.
        request(submitRequest(new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi()), true);
    }

    /**
     * Shows the server's message; on success a submit closes the screen and a code request starts
     * the 60 second wait before the next one.
     */
    private void request(Observable<TopBean> observable, final boolean submit) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The spinner is dismissed on both paths so it never stays on screen.
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        // Any other code leaves the screen and button as they are, so the user can
                        // correct and retry.
                        if (topBean.getCode() != 1) {
                            return;
                        }
                        if (submit) {
                            finish();
                            return;
                        }
                        // Disabled for the whole wait, so taps during the countdown send nothing.
                        sendText.setEnabled(false);
                        // 60000 ms with 1000 ms ticks. The label shows whole seconds left: for
                        // example, 45500 ms shows "45秒后可发送".
                        countDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                sendText.setText((millisUntilFinished / 1000) + "秒后可发送");
                            }

                            @Override
                            public void onFinish() {
                                // Re-enables the button and restores its original label for the
                                // next request.
                                sendText.setEnabled(true);
                                sendText.setText(getString(R.string.gain_code));
                            }
                        }.start();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so no tick or finish callback touches this screen's views after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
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
     * Protected so AddCardActivity can attach it. Ids not matched here go to onOtherClick.
     */
    protected class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_send_code:
                    sendCodeEvent();
                    break;
                case R.id.show_submit:
                    submitEvent();
                    break;
                default:
                    onOtherClick(v);
            }
        }
    }

    /**
     * Clicks on the views a subclass adds.
     */
    protected void onOtherClick(View v) {
    }
}
