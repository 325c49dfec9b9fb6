/*
 * Lets a user top up their balance with a chosen card. actionStart first fetches the user's info
 * and opens the screen only for a VIP user who has passed identity verification. onCreate then
 * finds the views, attaches the listeners and loads the balance. The card button fetches the card
 * list, keeps the picked CardBean in cardBean and shows its number in numText. Submit validates
 * the amount and sends it with that card's id, and a successful recharge clears the field and
 * reloads the balance through requestData. Replies arrive on the main thread, where each call that
 * opened RemindUtil.remindHUD dismisses it.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.CardPickerDialog;
import com.dorvonix.datacubeper.widget.DialogDealInterface;

import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:充值余额界面
 */

public class RechargeBalActivity extends AppCompatActivity {
    /*输入金额*/
    private EditText rechargeEdit;
    /*提交*/
    private TextView submitText;
    /*卡片*/
    private CardBean cardBean;
    /*卡号*/
    private TextView numText;

    /**
     * 开启充值余额界面
     */
    @SuppressWarnings("all")
    public static void actionStart(final Context context) {
        // Without a network only a toast is shown and no screen opens; with one, the HUD opened
        // next is dismissed in both onError and onNext.
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(context);
            RequestHelper<String> helper = new RequestHelper<String>(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // This is the same requestMess call that requestData makes, but with slink_data_info
            // instead of slink_data_balance, and its respData is read for VIP_status and
            // identify_status rather than the balance.
            helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), context.getString(R.string.slink_data_info))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                            e.printStackTrace();
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            // A refused request, e.g. an expired login, has no respData and shows
                            // the server message.
                            if (topBean.getCode() != 1) {
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONObject respData = topBean.getResponse().optJSONObject("respData");
                            String identify_status = respData.optString("identify_status");
                            // The VIP check comes first, so a user lacking both sees only the VIP
                            // message. Only VIP_status exactly "1" passes, while identify_status
                            // blocks only when it is exactly "0", so a missing field (optString
                            // gives "") lets the user through.
                            if (!respData.optString("VIP_status").equals("1")) {
                                Toast.makeText(BaseApplication.getContext(), "尚未升级VIP，不能进行此操作", Toast.LENGTH_SHORT).show();
                            } else if (identify_status.equals("0")) {
                                Toast.makeText(BaseApplication.getContext(), "尚未进行实名认证，不能进行此操作", Toast.LENGTH_SHORT).show();
                            } else {
                                // The context passed to actionStart is held until this reply
                                // arrives and is then used to start the screen.
                                Intent intent = new Intent(context, RechargeBalActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    });
        } else {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_bal);
        // The order matters: initBasicData assigns the view fields that incrementEvent
        // dereferences when attaching listeners, while requestData needs only the layout.
        initBasicData();
        incrementEvent();
        requestData();
    }

    /**
     * 初始化基本数据
     */
    private void initBasicData() {
        setTitle("余额充值");
        // getSupportActionBar returns null when the theme supplies no action bar, hence the check;
        // the up button it enables is handled in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        rechargeEdit = (EditText) findViewById(R.id.show_recharge);
        submitText = (TextView) findViewById(R.id.show_submit);
        numText = (TextView) findViewById(R.id.show_num);
    }

    /**
     * 增添事件
     */
    private void incrementEvent() {
        rechargeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The selected state follows whether the field has text, e.g. typing "5" selects
                // it and clearing the field deselects it; it does not block clicks, so the click
                // handler rechecks emptiness itself.
                submitText.setSelected(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: empty amount, no card chosen, no network, not a number,
                // then the minimum. The amount is parsed only after it is known to be a number.
                if (TextUtils.isEmpty(rechargeEdit.getText())) {
                    Toast.makeText(BaseApplication.getContext(), "请填写充值金额", Toast.LENGTH_SHORT).show();
                } else if (numText.getText().toString().equals(getString(R.string.name_credit))) {
                    Toast.makeText(BaseApplication.getContext(), "尚未选择信用卡", Toast.LENGTH_SHORT).show();
                } else if (!StateUtil.isNetworkAvailable()) {
                    Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                } else if (!rechargeEdit.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
                    Toast.makeText(BaseApplication.getContext(), "请填写正确的充值金额", Toast.LENGTH_SHORT).show();
                } else if (Float.parseFloat(rechargeEdit.getText().toString()) < 0.5f) {
                    Toast.makeText(BaseApplication.getContext(), "充值金额不能少于0.50元", Toast.LENGTH_SHORT).show();
                } else {
                    RemindUtil.remindHUD(RechargeBalActivity.this);
                    RequestHelper<String> helper = new RequestHelper<>(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    // The amount is sent as the typed text, not the parsed float, so "12." goes
                    // out as "12.".
                    helper.getRequestApi().requestHLBRecharge(cardBean.getId(), rechargeEdit.getText().toString())
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TopBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    RemindUtil.dismiss();
                                    e.printStackTrace();
                                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(TopBean topBean) {
                                    RemindUtil.dismiss();
                                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                    // The server message is shown for every reply. On code 1 the
                                    // field is cleared, which fires onTextChanged and deselects
                                    // submit, and requestData reloads the balance; any other code
                                    // keeps the typed amount.
                                    if (topBean.getCode() == 1) {
                                        rechargeEdit.setText("");
                                        requestData();
                                    }
                                }
                            });
                }
            }
        });

        findViewById(R.id.show_card).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                if (StateUtil.isNetworkAvailable()) {
                    RemindUtil.remindHUD(RechargeBalActivity.this);
                    // Converter_Trans with CardBean.class is what lets topBean.getData() below be
                    // read as a List of CardBean. The empty first argument to requestCard is
                    // passed as is.
                    RequestHelper<CardBean> requestHelper = new RequestHelper<>(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, CardBean.class));
                    requestHelper.getRequestApi().requestCard("", getString(R.string.slink_data_card))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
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
                                    List<CardBean> tmpList = topBean.getData();
                                    // An empty list only shows a toast and opens no picker, so any
                                    // earlier selection stays.
                                    if (tmpList.size() == 0) {
                                        Toast.makeText(BaseApplication.getContext(), "尚未添加卡片", Toast.LENGTH_SHORT).show();
                                    } else {
                                        CardPickerDialog cardPickerDialog = new CardPickerDialog(RechargeBalActivity.this, tmpList, new DialogDealInterface() {
                                            @Override
                                            public void sure(Dialog dialog) {
                                                // Only confirming changes the selection. Cancel
                                                // leaves cardBean and numText as they were, so after
                                                // a first pick the submit check on numText keeps
                                                // passing.
                                                cardBean = ((CardPickerDialog) dialog).getSelectBean();
                                                numText.setText(cardBean.getBankcard_num());
                                            }

                                            @Override
                                            public void cancel(Dialog dialog) {
                                            }
                                        });
                                        cardPickerDialog.show();
                                        SizeUtil.setDialogAttribute(RechargeBalActivity.this, cardPickerDialog, .9, 0);
                                    }
                                }
                            });
                } else {
                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // With no network nothing happens and the balance label keeps its last value. Errors are
        // ignored the same way, and no HUD is shown for this call.
        if (StateUtil.isNetworkAvailable()) {
            RequestHelper<String> helper = new RequestHelper<String>(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_balance))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            // A refused request has no respData and leaves the balance unchanged.
                            if (topBean.getCode() != 1) {
                                return;
                            }
                            // The label is looked up on each reply rather than kept in a field,
                            // and it shows the raw user_balance string.
                            TextView textView = (TextView) findViewById(R.id.show_money);
                            textView.setText(topBean.getResponse().optJSONObject("respData").optString("user_balance"));
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled here: it finishes the screen, and the item is still passed
        // to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
