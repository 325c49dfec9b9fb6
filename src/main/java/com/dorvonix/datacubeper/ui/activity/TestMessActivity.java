/*
 * Collects the cardholder name, ID number, card number and phone number for a paid card
 * evaluation, then runs the request, payment and result steps in order. actionStart first fetches
 * the evaluation price from the server, and only launches the activity once that succeeds, passing
 * the price and an optional QueryCardBean as extras. onCreate reads the extras and prefills the
 * fields. Every text change and checkbox toggle calls fillAll, which sets the submit button's
 * selected state; the click handler treats that state as the enabled flag. Submitting posts the
 * form. On "0000" the order goes to PayUtil, and a successful payment triggers
 * checkTestResultOrder, which opens TestResultActivity.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.QueryCardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.DealInterface;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.PayUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.FillEditView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 卡测评信息页面
 */

public class TestMessActivity extends AppCompatActivity {

    /**
     * Custom input widgets: their isFill results gate submission in fillAll, and their getText
     * values become the request parameters on submit.
     */
    private FillEditView nameEdit, idCardEdit, cardEdit, telEdit;
    private AppCompatCheckBox agreeCheck;
    private Button testButton;
    //测评需要支付的金额
    private float payNum;
    /**
     * Card data from the launching intent, used only to prefill the four fields; it stays null
     * when the "bean" extra is absent, and prefill is then skipped.
     */
    private QueryCardBean bean;


    /**
     * Does not launch the activity directly: it needs network, shows a HUD while the price is
     * fetched, and starts the activity only from onNext when respData is present. With no network,
     * a request error or a null respData, the caller gets a toast and no new screen.
     */
    public static void actionStart(final Context from, final QueryCardBean bean) {
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        //获取测评需要的金额
        RemindUtil.remindHUD(from);
        // The api_name_code value picks which service's price the shared price endpoint returns.
        Map<String, String> param = new HashMap<>();
        param.put("api_name_code", "apistore-a12");
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().requestCommon(from.getString(R.string.slink_data_api_price), param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The HUD shown before the request is dismissed on both the error path and
                        // the success path, so it never outlives the call.
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        // JSONObject.isNull is true both when respData is missing and when it is
                        // JSON null, so both cases end here without launching.
                        if (topBean.getResponse().isNull("respData")) {
                            Toast.makeText(BaseApplication.getContext(), "查询状态有误", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(from, TestMessActivity.class);
                            // respData arrives as text and is parsed to a float, e.g. "25.00"
                            // becomes 25.0f under the "money" extra. initBasicData reads it back
                            // as payNum.
                            intent.putExtra("money", Float.parseFloat(topBean.getResponse().optString("respData")));
                            intent.putExtra("bean", bean);
                            from.startActivity(intent);
                        }
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_mess);

        initBasicData();
        incrementEvent();
    }

    private void initBasicData() {
        setTitle("卡·测评");
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Returns null when the launching intent carried no "bean" extra; the prefill step below
        // checks for that.
        bean = (QueryCardBean) getIntent().getSerializableExtra("bean");
        // Falls back to 25 if the "money" extra is missing; the same value is shown on screen and
        // in the payment dialog.
        payNum = getIntent().getFloatExtra("money", 25);

        nameEdit = findViewById(R.id.show_name);
        idCardEdit = findViewById(R.id.show_id_card);
        cardEdit = findViewById(R.id.show_card);
        telEdit = findViewById(R.id.show_tel);
        agreeCheck = findViewById(R.id.show_check);
        testButton = findViewById(R.id.show_test);
        ((TextView) findViewById(R.id.show_money)).setText(String.format("¥ %.2f", payNum));
        //添加文字监听事件
        nameEdit.getMess().addTextChangedListener(new CtTextWitch());
        // Each field gets its own CtTextWitch instance; all of them only recompute the button
        // state via fillAll.
        idCardEdit.getMess().addTextChangedListener(new CtTextWitch());
        cardEdit.getMess().addTextChangedListener(new CtTextWitch());
        telEdit.getMess().addTextChangedListener(new CtTextWitch());

        // Toggling agreement also recomputes the button state, since the agreement is one of
        // fillAll's five conditions.
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fillAll();
            }
        });
        //自动填充卡信息
        if (null != bean) {
            // Prefill uses the QueryCardBean values as they are; the user can still edit them
            // before submitting.
            nameEdit.setMess(bean.getCardholder());
            idCardEdit.setMess(bean.getIdentify_ID());
            cardEdit.setMess(bean.getBankcard_num());
            telEdit.setMess(bean.getBankcard_tel());
        }
    }

    /**
     * The button is selected only when all four fields report filled and the agreement box is
     * checked. For example, three fields filled plus the box checked gives false, and a tap on the
     * button is then ignored by the submit handler.
     */
    private void fillAll() {
        boolean is = nameEdit.isFill() && idCardEdit.isFill() && cardEdit.isFill() && telEdit.isFill() && agreeCheck.isChecked();
        testButton.setSelected(is);
    }

    private void incrementEvent() {
        //协议
        findViewById(R.id.space3).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Opens the evaluation agreement page in the in-app web screen.
                WebShowActivity.actionStart(TestMessActivity.this, "test_agreement.html");
            }
        });

        //确认测评
        findViewById(R.id.show_test).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The selected state set by fillAll acts as the enabled flag; the button stays
                // clickable, so this early return is what blocks incomplete submissions.
                if (!testButton.isSelected()) {
                    return;
                }
                // Checked before the payment dialog is built, so no dialog appears while offline.
                if (!StateUtil.isNetworkAvailable()) {
                    Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                //弹出支付对话框
                View payView = LayoutInflater.from(TestMessActivity.this).inflate(R.layout.pos_apply_pay_layout, null);
                ((TextView) payView.findViewById(R.id.textView1)).setText("卡·测评支付");
                ((TextView) payView.findViewById(R.id.textView3)).setText("本次测评需要支付");
                ((TextView) payView.findViewById(R.id.show_money)).setText(String.format("¥ %.2f", payNum));
                // Shows the fetched price again for confirmation; nothing is sent until
                // show_submit is tapped.
                final Dialog dialog = new Dialog(TestMessActivity.this, R.style.MyDialog);
                dialog.setContentView(payView);
                dialog.show();
                SizeUtil.setDialogAttribute(TestMessActivity.this, dialog, 0.74, 0);
                payView.findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // The confirmation dialog closes before the request starts, so only the
                        // HUD is visible while waiting.
                        dialog.dismiss();
                        // The current field texts are read at tap time, not the prefilled values.
                        // The payment method is fixed to alipay.
                        Map<String, String> param = new HashMap<>();
                        param.put("bankcard_num", cardEdit.getText());
                        param.put("cardholder", nameEdit.getText());
                        param.put("identify_ID", idCardEdit.getText());
                        param.put("bankcard_tel", telEdit.getText());
                        param.put("paymentCode", "alipay");
                        RemindUtil.remindHUD(TestMessActivity.this);
                        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                        // Submits the evaluation order. The response decides whether payment
                        // starts, a message is shown, or the recharge dialog opens.
                        helper.getRequestApi().requestCommon(getString(R.string.slink_data_comsuption_report), param)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<TopBean>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        RemindUtil.dismiss();
                                        Log.e("2018", "卡测评提交失败->" + e.toString());
                                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(TopBean topBean) {
                                        RemindUtil.dismiss();
                                        Log.e("2018", "卡测评提交->" + topBean.getResponse().toString());
                                        // optString gives an empty string for a missing respCode,
                                        // which falls to the default branch like any unknown code.
                                        switch (topBean.getResponse().optString("respCode")) {
                                            case "0000":
                                                // Both values come from the respData object of the
                                                // same response. order_info goes to PayUtil, and
                                                // out_trade_no is kept final so the payment callback
                                                // can query the result.
                                                String orderInfo = topBean.getResponse().optJSONObject("respData").optString("order_info");
                                                final String tradeNo = topBean.getResponse().optJSONObject("respData").optString("out_trade_no");
                                                PayUtil payUtil = new PayUtil();
                                                payUtil.payEvent(TestMessActivity.this, orderInfo, new DealInterface() {
                                                    @Override
                                                    public void success(Object object) {
                                                        //支付成功的提示---查询测试结果
                                                        Log.e("2018", "支付宝支付成功");
                                                        // Only a payment success reaches the result query. A
                                                        // payment failure just shows a toast, and the
                                                        // order's trade number is not used again.
                                                        checkTestResultOrder(tradeNo);
                                                    }

                                                    @Override
                                                    public void failure() {
                                                        Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                                break;
                                            case "0001":
                                                // A "0001" code shows the server message without
                                                // opening any further dialog.
                                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                                break;
                                            default:
                                                //账户余额不足的提示
                                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                                // Every code other than "0000" and "0001" shows the
                                                // message and then opens the recharge prompt.
                                                noMoneyEvent();
                                                break;
                                        }
                                    }
                                });
                    }
                });
                payView.findViewById(R.id.show_close).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });

    }

    /**
     * Posts the trade number to the result endpoint under a HUD. The server message is toasted
     * whatever the code; only "0000" opens TestResultActivity, with respData as JSON text and the
     * current time in milliseconds.
     */
    private void checkTestResultOrder(String tradeNo) {
        //上传订单号，获取测试结果
        Map<String, String> map = new HashMap<>();
        map.put("out_trade_no", tradeNo);
        RemindUtil.remindHUD(this);
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().checkTestResultOrder(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        // Errors here show the exception's own text rather than a fixed message.
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        Log.e("2018", "卡测评之后结果->" + topBean.getResponse().toString());
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        // Any code other than "0000" leaves the user on this screen after the
                        // message toast.
                        if ("0000".equals(topBean.getResponse().optString("respCode"))) {
                            JSONObject data = topBean.getResponse().optJSONObject("respData");
                            TestResultActivity.actionStart(TestMessActivity.this, data.toString(), System.currentTimeMillis());
                        }
                    }
                });
    }

    /**
     * Shows a dialog with two actions: submit dismisses it and opens RechargeBalActivity, and
     * close only dismisses it.
     */
    private void noMoneyEvent() {
        //弹出余额不足对话框
        View payView = LayoutInflater.from(TestMessActivity.this).inflate(R.layout.test_no_money_layout, null);
        final Dialog dialog = new Dialog(TestMessActivity.this, R.style.MyDialog);
        dialog.setContentView(payView);
        dialog.show();
        SizeUtil.setDialogAttribute(TestMessActivity.this, dialog, 0.74, 0);
        payView.findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dialog.dismiss();
                RechargeBalActivity.actionStart(TestMessActivity.this);
            }
        });
        payView.findViewById(R.id.show_close).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity but still delegates to the superclass, and its return value
        // is what is passed back.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only onTextChanged is used, so the button state is recomputed on every keystroke in any of
     * the four fields.
     */
    private class CtTextWitch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs for all four fields, since they share this watcher type.
            fillAll();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
