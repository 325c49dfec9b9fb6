/*
 * Runs a withdrawal screen for one of two account kinds, chosen by DataUtil.getType(): type 1 pays
 * out to an Alipay account and type 2 to a stored bank card. Callers go through actionStart, which
 * chains server checks (VIP and real-name status, then the bound Alipay account or card) and
 * starts the activity only after storing the needed record in DataUtil. onCreate reads that record
 * back, so it depends on this launch order. On submit, a first withdraw request returns a message
 * shown in a confirm dialog, and only the dialog's confirm sends the final request, after which
 * the balance is fetched again. Network calls run on the io scheduler and deliver results on the
 * main thread; all but the balance refresh show a RemindUtil progress HUD that the error and
 * result callbacks dismiss.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RageWithDrawActivity extends AppCompatActivity {

    /**
     * Fetches the user's bound Alipay data. On code 1 it stores respData in DataUtil and opens
     * this activity, where initBasicData reads its account and realName keys. Any other code opens
     * a bind prompt instead. A request error, or no network, ends in a toast and the screen is not
     * opened.
     */
    private static void existAliPay(final Context from) {
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(from);
            RequestHelper requestHelper = new RequestHelper(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(),
                    from.getString(R.string.slink_data_alipay))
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
                            if (topBean.getCode() == 1) {
                                // optJSONObject returns null rather than throwing when respData is
                                // absent or is not an object, and that value is what is handed to
                                // DataUtil.
                                JSONObject response = topBean.getResponse().optJSONObject("respData");
                                DataUtil.setResponse(response);
                                Intent intent = new Intent(from, RageWithDrawActivity.class);
                                from.startActivity(intent);
                            } else {
                                // The dialog's confirm button leads to BindAlipayActivity and its
                                // cancel button only closes it. The activity is not started from
                                // this branch.
                                View view = LayoutInflater.from(from).inflate(R.layout.bind_card_dialog_layout, null);
                                final Dialog dialog = new Dialog(from, R.style.MyDialog);
                                dialog.setContentView(view);
                                dialog.show();
                                SizeUtil.setDialogAttribute(from, dialog, 0.9, 0.0);
                                TextView showMess = view.findViewById(R.id.show_mess);
                                // The message tells the user that commission withdrawal needs a
                                // bound Alipay account.
                                showMess.setText("亲！绑定支付宝才可以使用分佣提现功能噢。");
                                view.findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
                                    @Override
                                    protected void onNoDoubleClick(View view) {
                                        dialog.dismiss();
                                        BindAlipayActivity.actionStart(from);
                                    }
                                });
                                view.findViewById(R.id.show_cancel).setOnClickListener(new NoDoubleClickListener() {
                                    @Override
                                    protected void onNoDoubleClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
        } else {

            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Card counterpart of existAliPay, used for every type other than 1. On code 1 it copies five
     * respData fields into a new CardBean, stores it in DataUtil and opens this activity.
     * Otherwise it offers a way to add a card.
     */
    private static void existCard(final Context from) {
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(from);
            RequestHelper requestHelper = new RequestHelper(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(),
                    from.getString(R.string.slink_data_debit))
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
                            if (topBean.getCode() == 1) {
                                JSONObject respData = topBean.getResponse().optJSONObject("respData");
                                CardBean cardBean = new CardBean();
                                // optString does not throw on a missing key, so the bean is built
                                // even from partial data. id is the field later sent with each
                                // type 2 withdraw request.
                                cardBean.setId(respData.optString("id"));
                                cardBean.setBankcard_num(respData.optString("bankcard_num"));
                                cardBean.setBankcard_name(respData.optString("bankcard_name"));
                                cardBean.setCardholder(respData.optString("cardholder"));
                                cardBean.setBankcard_tel(respData.optString("bankcard_tel"));
                                DataUtil.setCardBean(cardBean);
                                Intent intent = new Intent(from, RageWithDrawActivity.class);
                                from.startActivity(intent);
                            } else {
                                View view = LayoutInflater.from(from).inflate(R.layout.bind_card_dialog_layout, null);
                                final Dialog dialog = new Dialog(from, R.style.MyDialog);
                                dialog.setContentView(view);
                                dialog.show();
                                SizeUtil.setDialogAttribute(from, dialog, 0.9, 0.0);
                                // Unlike the Alipay prompt, this one keeps the message text from
                                // the layout. Confirm opens AddCreditActivity.
                                view.findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
                                    @Override
                                    protected void onNoDoubleClick(View view) {
                                        dialog.dismiss();
                                        AddCreditActivity.actionStart(from);
                                    }
                                });
                                view.findViewById(R.id.show_cancel).setOnClickListener(new NoDoubleClickListener() {
                                    @Override
                                    protected void onNoDoubleClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
        } else {
            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the amount the user enters. Both withdraw requests send its raw text, and
     * rechargeEvent parses it as a float.
     */
    private EditText rechargeEdit;
    /**
     * Its selected state follows whether the amount field has text. Its click starts the withdraw
     * flow.
     */
    private TextView submitText;
    /**
     * Shows the payout target: for type 1 the Alipay account with the real name, for type 2 the
     * card number. The submit handler also compares it with a placeholder string.
     */
    private TextView numText;

    /**
     * Card stored by existCard. It is read only in the type 2 paths.
     */
    private CardBean cardBean;
    /**
     * Alipay respData stored by existAliPay. It is read only when the type is 1.
     */
    private JSONObject accountObject;

    /**
     * Public entry point. It checks the user's status before any account lookup. VIP_status must
     * equal "1", and only then is identify_status checked, where "0" blocks the flow. If both
     * pass, the type picks which account lookup runs next, and that lookup opens the screen.
     */
    public static void actionStart(final Context from) {
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(from);
            RequestHelper requestHelper = new RequestHelper(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(),
                    from.getString(R.string.slink_data_info))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                            // The stack trace is printed only in this error path. The other
                            // requests show just the toast.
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
                            String vip_status = respData.optString("VIP_status");
                            // Example: VIP_status "1" with identify_status "0" gives the real-name
                            // toast. VIP_status "0" gives the VIP toast whatever identify_status
                            // holds.
                            if (!vip_status.equals("1")) {

                                Toast.makeText(BaseApplication.getContext(), "尚未升级VIP，不能进行此操作", Toast.LENGTH_SHORT).show();
                            } else if (identify_status.equals("0")) {

                                Toast.makeText(BaseApplication.getContext(), "尚未进行实名认证，不能进行此操作", Toast.LENGTH_SHORT).show();
                            } else {
                                // Only type 1 goes to the Alipay lookup. Every other value, not
                                // only 2, goes to the card lookup.
                                if (DataUtil.getType() == 1) {
                                    existAliPay(from);
                                } else {
                                    existCard(from);
                                }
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
        // The order matters: initBasicData must run first because it finds the views that
        // incrementEvent attaches listeners to. requestData then fills in the balance
        // asynchronously.
        setContentView(R.layout.activity_rage_with_draw);

        initBasicData();
        incrementEvent();
        requestData();
    }

    /**
     * Reads the records that the launch chain stored in DataUtil and sets the title, label and
     * target text for the current type. Only the branch matching the type touches its record.
     */
    private void initBasicData() {
        accountObject = DataUtil.getResponse();
        cardBean = DataUtil.getCardBean();
        numText = findViewById(R.id.show_num);
        // A type other than 1 or 2 matches no case, so the title, label and target stay as the
        // layout sets them.
        switch (DataUtil.getType()) {
            case 1:
                setTitle("分佣提现");
                TextView nameText = findViewById(R.id.textView10);
                nameText.setText("分佣（元）");
                ImageView icon = findViewById(R.id.imageView6);
                icon.setImageResource(R.drawable.icon_up_ap_ori);
                // Example: account "a@b" with realName "Li" is shown as "a@b(Li)".
                numText.setText(accountObject.optString("account") + "(" + accountObject.optString("realName") + ")");
                break;
            case 2:
                setTitle("分润提现");
                TextView shareText = findViewById(R.id.textView10);
                shareText.setText("分润（元）");
                // The card target shows the full card number exactly as the server returned it.
                numText.setText(cardBean.getBankcard_num());
                break;
        }

        ActionBar actionBar = getSupportActionBar();
        // The home button is enabled here. onOptionsItemSelected finishes the activity when it is
        // pressed.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        rechargeEdit = findViewById(R.id.show_recharge);
        submitText = findViewById(R.id.show_submit);
    }

    /**
     * Wires the amount field to the submit view's selected state and adds the submit click handler
     * that sends the first withdraw request.
     */
    private void incrementEvent() {
        rechargeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The selected state is recomputed on every change, so clearing the field
                // deselects the view. The view stays clickable either way, which is why the click
                // handler checks for an empty amount again.
                submitText.setSelected(!TextUtils.isEmpty(charSequence));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: an empty amount first, then a target text equal to the
                // R.string.name_credit placeholder. Only when both pass is the network checked and
                // the request sent.
                if (TextUtils.isEmpty(rechargeEdit.getText())) {
                    Toast.makeText(BaseApplication.getContext(), "请填写提现金额", Toast.LENGTH_SHORT).show();
                } else if (numText.getText().toString().equals(getString(R.string.name_credit))) {
                    Toast.makeText(BaseApplication.getContext(), "尚未选择信用卡", Toast.LENGTH_SHORT).show();
                } else {
                    if (StateUtil.isNetworkAvailable()) {
                        RemindUtil.remindHUD(RageWithDrawActivity.this);
                        String type;
                        // The type code depends only on whether the type is 1. The same rule is
                        // applied again in the confirm handler.
                        if (DataUtil.getType() == 1) {
                            type = "00";
                        } else {
                            type = "01";
                        }
                        RequestHelper requestHelper = new RequestHelper(
                                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

                        // For type 1 the id stays empty and the Alipay account is not sent. For
                        // type 2 it is the stored card's id.
                        String id = "";
                        if (DataUtil.getType() == 2) {
                            id = cardBean.getId();

                        }
                        // This first request ends with "01". Its reply message, when code is 1, is
                        // shown in the confirm dialog. The dialog's confirm sends the same id,
                        // type and amount with "00".
                        requestHelper.getRequestApi().requestWithdrawMerchant(id, type, rechargeEdit.getText().toString(), "01")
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
                                        if (topBean.getCode() == 1) {
                                            // The server message is passed on as fee and shown in
                                            // the dialog under the amount.
                                            rechargeEvent(topBean.getMessage());
                                        } else {
                                            // A refused request shows the server message and opens
                                            // no dialog.
                                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Shows the confirm dialog with the title for the current type, the entered amount to two
     * decimals and the server message. The confirm button sends the final withdraw request and the
     * cancel button only closes the dialog.
     */
    private void rechargeEvent(String fee) {
        View view = LayoutInflater.from(this).inflate(R.layout.withdraw_dialog_layout, null);
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(view);
        dialog.show();
        // The field is read again at this point, not taken from the click. Example: "12.5" parses
        // to 12.5f and is shown as "12.50". Text that Float.parseFloat cannot parse throws here.
        String money = String.format("%.2f", Float.parseFloat(rechargeEdit.getText().toString()));

        TextView title = view.findViewById(R.id.show_title);
        title.setText(DataUtil.getType() == 1 ? "分佣提现" : "分润提现");
        TextView show_money = view.findViewById(R.id.show_money);
        show_money.setText(money);
        TextView show_mess = view.findViewById(R.id.show_mess);
        show_mess.setText(fee);

        SizeUtil.setDialogAttribute(this, dialog, 0.9, 0.0);

        view.findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The dialog is closed before the HUD appears, so only the progress indicator is
                // on screen while the request runs.
                dialog.dismiss();
                RemindUtil.remindHUD(RageWithDrawActivity.this);
                String type;
                if (DataUtil.getType() == 1) {
                    type = "00";
                } else {
                    type = "01";
                }
                RequestHelper requestHelper = new RequestHelper(
                        new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

                String id = "";
                if (DataUtil.getType() == 2) {
                    id = cardBean.getId();

                }
                // The id and amount are taken again from cardBean and the field, so they match
                // what the first request used only if neither has changed while the dialog was
                // open.
                requestHelper.getRequestApi().requestWithdrawMerchant(id, type, rechargeEdit.getText().toString(), "00")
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
                                // The server message is shown whatever the code. Only code 1 goes
                                // on to reset the form.
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                if (topBean.getCode() == 1) {
                                    // Clearing the field fires onTextChanged, which deselects the
                                    // submit view. requestData then reloads the balance after the
                                    // payout.
                                    rechargeEdit.setText("");
                                    requestData();
                                }
                            }
                        });
            }
        });
        view.findViewById(R.id.show_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads the current balance into show_money. It runs from onCreate and again after each
     * successful withdrawal. It shows no HUD and does nothing when there is no network.
     */
    private void requestData() {
        if (StateUtil.isNetworkAvailable()) {
            RequestHelper requestHelper = new RequestHelper(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(),
                    getString(R.string.slink_data_share))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        // Errors are ignored: the balance label keeps its previous text, and there
                        // is no HUD to dismiss.
                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            // A refused request has no respData and leaves the label unchanged.
                            if (topBean.getCode() != 1) {
                                return;
                            }
                            JSONObject respData = topBean.getResponse().optJSONObject("respData");
                            // Type 1 reads the userCommissions key and every other type reads
                            // userFenruns. Both go into the same show_money view.
                            if (DataUtil.getType() == 1) {
                                TextView resText = findViewById(R.id.show_money);
                                resText.setText(respData.optString("userCommissions"));
                            } else {
                                TextView resText = findViewById(R.id.show_money);
                                resText.setText(respData.optString("userFenruns"));
                            }
                        }
                    });
        }
    }

    /**
     * The up button closes this screen. The event still goes to super, which returns its own
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
