/*
 * Checks a user's POS application status and takes payment of the application fee. The static
 * actionStart asks the server for the status and routes the user to a real-name dialog, a
 * VIP-upgrade dialog, the application form or one of the SimpleShowActivity status pages. The
 * activity itself shows the fee passed in the "money" extra and, on submit, asks the server to
 * deduct it. Reply "0000" opens the next status page and closes this screen, and "0002" offers a
 * balance top-up. The pending payment subscription is kept in a field so onDestroy can cancel it.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PosPayActivity extends AppCompatActivity {

    /**
     * Fee text taken from the launching Intent and shown as is; null if the extra is absent.
     */
    private String money;//费用
    /** The pending payment request, dropped when the screen is destroyed. */
    private Subscription paySubscription;

    /**
     * Unlike the manager screen's actionStart, this one shows a toast when there is no network.
     * The HUD it shows is dismissed in both onError and onNext.
     */
    public static void actionStart(final Activity context){
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(context);
            RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory
                    (SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi()
                    .requestMess(BaseApplication.getUser_id(),
                            BaseApplication.getKey(), context.getString(R.string.slink_check_apply_status))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                            Toast.makeText(BaseApplication.getContext(), "连接超时",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            Log.e("2018", "申请POS->" + topBean.getResponse().toString());
                            // Only respCode "0000" is read further; any other code just shows the
                            // server message.
                            if (topBean.getResponse().optString("respCode").equals("0000")) {
                                // optInt yields 0 when tua_status is missing or not a number,
                                // which sends the user to the application form (case 0).
                                int tua_status = topBean.getResponse().optJSONObject("respData").optInt("tua_status");
                                String VIP_status = topBean.getResponse().optJSONObject("respData").optString("VIP_status");
                                // The checks run in order: real-name first, then VIP, then status.
                                // A VIP user with identify_status "0" still gets the real-name
                                // dialog.
                                if (topBean.getResponse().optJSONObject("respData").optString("identify_status").equals("0")) {
                                    showDialog(context, "请先进行实名认证", false);
                                } else if (!VIP_status.equals("1")) {
                                    showDialog(context, "请先升级VIP会员", true);
                                }
                                else {
                                    // truename is stored through DataUtil before any status screen
                                    // opens.
                                    DataUtil.setMess(topBean.getResponse().optJSONObject("respData").optString("truename"));

                                    // Several statuses share a page, e.g. 61 and 7 both open
                                    // Apply_POS_Success. Any value not listed, such as 8, ends on
                                    // the Apply_Finish page.
                                    switch (tua_status) {
                                        case -1:
                                            // Uses the same dialog as the VIP case, so "前往" here
                                            // also opens MemUpgradeActivity.
                                            showDialog(context, "请先升级落地POS", true);
                                            break;
                                        case 0:
                                            PosApplyActivity.actionStart(context);
                                            break;
                                        case 1:
                                            SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_Audit, "申请开通POS");
                                            break;
                                        case 2:
                                            SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_Data_Success, "申请开通POS");
                                            break;
                                        case 3:
                                            SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_Data_Fail, "申请开通POS");
                                            break;
                                        case 4:
                                            Toast.makeText(BaseApplication.getContext(), "审核关闭，不允许申请", Toast.LENGTH_SHORT).show();
                                            break;
                                        case 5:
                                            SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_Mail, "申请开通POS");
                                            break;
                                        case 61:
                                        case 7:
                                            SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_POS_Success, "申请开通POS");
                                            break;
                                        case 62: {
                                            // Builds the Intent directly so the server's
                                            // tua_content can go along as the "message" extra with
                                            // the type.
                                            Intent intentFail = new Intent(context, SimpleShowActivity.class);
                                            intentFail.putExtra("type", SimpleShowActivity.Apply_Image_Fail);
                                            intentFail.putExtra("message",
                                                    topBean.getResponse().optJSONObject("respData").optString("tua_content"));
                                            context.startActivity(intentFail);
                                            break;
                                        }
                                        case 6:
                                            SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_Image_Submit, "申请开通POS");
                                            break;
                                        default:
                                            SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_Finish, "申请开通POS");
                                            break;
                                    }
                                }
                            } else
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                        }
                    });
        }else{
            // Without a network the user gets the same timeout text as a failed request.
            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With isPos true, the dialog offers "前往", which opens MemUpgradeActivity, plus a neutral
     * cancel. With false, it offers only a close button.
     */
    public static void showDialog(final Activity activity, String text, boolean isPos) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setMessage(text);
        if (isPos) {
            dialog.setPositiveButton("前往", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MemUpgradeActivity.actionStart(activity);
                }
            }).setNeutralButton("取消", null);
        } else {
            dialog.setPositiveButton("关闭", null);
        }
        dialog.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_pay);
        initBasicData();
    }

    private void initBasicData() {
        setTitle("申请开通POS");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Read once at creation; the fee is only displayed, and the deduction request sends no
        // amount.
        money = getIntent().getStringExtra("money");
        ((TextView)findViewById(R.id.show_money)).setText(money);

        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (StateUtil.isNetworkAvailable()){
                    RemindUtil.remindHUD(PosPayActivity.this);
                    RequestHelper helper = new RequestHelper(false,true,false,new SpecialConverterFactory
                            (SpecialConverterFactory.ConverterType.Converter_Single));
                    // Kept so onDestroy can unsubscribe. A later press replaces it, so only the
                    // latest request is cancelled on destroy.
                    paySubscription = helper.getRequestApi().requestMess(BaseApplication.getUser_id(),
                            BaseApplication.getKey(),
                            getString(R.string.slink_deduct_apply_price)).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TopBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    RemindUtil.dismiss();
                                    Toast.makeText(BaseApplication.getContext(),"连接超时",
                                            Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(TopBean topBean) {
                                    RemindUtil.dismiss();
                                    Log.e("2018", "POS申请付款-->" + topBean.getResponse().toString());
                                    // The server message is toasted for every reply, success or
                                    // not, before respCode is checked.
                                    Toast.makeText(BaseApplication.getContext(),
                                            topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                    switch (topBean.getResponse().optString("respCode")){
                                        case "0000":
                                            SimpleShowActivity.actionStart(PosPayActivity.this,
                                                    0, "申请开通POS");
                                            // Closing here means Back from the status page does
                                            // not return to the payment screen.
                                            finish();
                                            break;
                                        case "0002":
                                            // Insufficient balance: the user is offered a top-up
                                            // instead of leaving the screen.
                                            noMoneyEvent();
                                            break;
                                        default:break;
                                    }
                                }
                            });
                }else{
                    Toast.makeText(BaseApplication.getContext(),"当前没有网络",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when submit was never pressed.
        if (paySubscription != null) {
            paySubscription.unsubscribe();
        }
    }

    /**
     * 余额不足弹框
     */
    private void noMoneyEvent(){
        // Inflated with no parent because the Dialog supplies its own window for the content.
        View payView = LayoutInflater.from(this).inflate(R.layout.test_no_money_layout,null);
        ((TextView)payView.findViewById(R.id.textView1)).setText("POS申请支付");
        final Dialog dialog = new Dialog(this,R.style.MyDialog);
        dialog.setContentView(payView);
        dialog.show();
        SizeUtil.setDialogAttribute(this,dialog,0.74,0);

        payView.findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The dialog is dismissed before opening the recharge screen. This screen stays
                // open, so the user can come back and submit again after topping up.
                dialog.dismiss();
                RechargeBalActivity.actionStart(PosPayActivity.this);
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
        switch (item.getItemId()){
            case android.R.id.home:
                // The Up arrow closes the screen; the item is then still passed on to the
                // superclass.
                finish();
                break;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }
}
