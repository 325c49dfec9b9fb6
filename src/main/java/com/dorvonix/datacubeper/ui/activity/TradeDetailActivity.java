/*
 * Shows the details of one trade record passed in the launching Intent under the key "bean", then
 * refreshes them from the server. onCreate binds the six text views, fills them at once from the
 * passed record through initData, and calls loadData. loadData sends a query built from the
 * record's id and a type derived from its subject, running it on an IO thread. The first entry of
 * the reply is parsed into a new record on the main thread and passed back through initData, so
 * the views end up showing the server's values over the passed ones. No state is kept beyond the
 * view references.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.bean.TradeRecordBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TradeDetailActivity extends AppCompatActivity {

    /**
     * Bound once in onCreate before initData first runs; initData writes to them both for the
     * Intent record and for the server reply, so they must be assigned before either call.
     */
    private TextView mTextViewType;
    private TextView mTextViewMoney;
    private TextView mTextViewPoundage;
    private TextView mTextViewTime;
    private TextView mTextViewStatus;
    private TextView mTextViewRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, otherwise they return
        // null.
        setContentView(R.layout.activity_trade_detail);

        initActionBar();

        mTextViewType = (TextView) findViewById(R.id.text_view_type);
        mTextViewMoney = (TextView) findViewById(R.id.text_view_money);
        mTextViewPoundage = (TextView) findViewById(R.id.text_view_poundage);
        mTextViewTime = (TextView) findViewById(R.id.text_view_time);
        mTextViewStatus = (TextView) findViewById(R.id.text_view_status);
        mTextViewRemark = (TextView) findViewById(R.id.text_view_remark);

        // The record arrives as a Serializable extra; if the extra is absent this is null, and
        // both initData and loadData then skip all work, leaving the layout's default text.
        TradeRecordBean record = (TradeRecordBean) getIntent().getSerializableExtra("bean");
        initData(record);
        loadData(record);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The up arrow enabled below is handled in onOptionsItemSelected, which finishes the
        // activity.
        setTitle("交易详情");
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Fills type, amount, time and fee directly, then picks a font colour for status and remark
     * from the pair of subject and payment_state. Each subject group maps its own state codes to
     * grey, blue or red, so the same code can differ by group: "2" is red for a recharge but grey
     * for both withdrawal groups. A state code outside the listed cases, or a subject outside the
     * groups, leaves status and remark unchanged. A null payment_state on a matched subject makes
     * the String switch throw NullPointerException.
     */
    private void initData(TradeRecordBean tradeRecordBean) {
        if (tradeRecordBean != null) {
            mTextViewType.setText(tradeRecordBean.getSubject());
            // The amount is shown as received with a yuan sign in front and no number formatting,
            // so "12.5" shows as ¥12.5.
            mTextViewMoney.setText("¥" + tradeRecordBean.getAmount());
            mTextViewTime.setText(tradeRecordBean.getAdd_time_text());
            mTextViewPoundage.setText(tradeRecordBean.getPoundage());

            if ("账户充值".equals(tradeRecordBean.getSubject())) {

                switch (tradeRecordBean.getPayment_state()) {
                    case "1":
                        mTextViewStatus.setText(Html.fromHtml("<font color='#8E8E93'>" + tradeRecordBean.getPayment_state_text() + "</font>"));
                        // Remarks read with optString come back as the literal text "null" for a
                        // JSON null; that case is shown as empty. Html.fromHtml turns the font tag
                        // into a coloured span.
                        mTextViewRemark.setText(Html.fromHtml("<font color='#8E8E93'>" + ("null".equals(tradeRecordBean.getRemarks()) ? "" : tradeRecordBean.getRemarks()) + "</font>"));
                        break;
                    case "0":
                        mTextViewStatus.setText(Html.fromHtml("<font color='#0085FF'>" + tradeRecordBean.getPayment_state_text() + "</font>"));
                        mTextViewRemark.setText(Html.fromHtml("<font color='#0085FF'>" + ("null".equals(tradeRecordBean.getRemarks()) ? "" : tradeRecordBean.getRemarks()) + "</font>"));
                        break;
                    case "2":
                        mTextViewStatus.setText(Html.fromHtml("<font color='#FF0000'>" + tradeRecordBean.getPayment_state_text() + "</font>"));
                        mTextViewRemark.setText(Html.fromHtml("<font color='#FF0000'>" + ("null".equals(tradeRecordBean.getRemarks()) ? "" : tradeRecordBean.getRemarks()) + "</font>"));
                        break;
                }
            } else if ("账户提现".equals(tradeRecordBean.getSubject())) {

                switch (tradeRecordBean.getPayment_state()) {
                    case "2":
                        mTextViewStatus.setText(Html.fromHtml("<font color='#8E8E93'>" + tradeRecordBean.getPayment_state_text() + "</font>"));
                        mTextViewRemark.setText(Html.fromHtml("<font color='#8E8E93'>" + ("null".equals(tradeRecordBean.getRemarks()) ? "" : tradeRecordBean.getRemarks())  + "</font>"));
                        break;
                    case "0":
                        mTextViewStatus.setText(Html.fromHtml("<font color='#0085FF'>" + tradeRecordBean.getPayment_state_text() + "</font>"));
                        mTextViewRemark.setText(Html.fromHtml("<font color='#0085FF'>" + ("null".equals(tradeRecordBean.getRemarks()) ? "" : tradeRecordBean.getRemarks())  + "</font>"));
                        break;
                    case "3":
                        mTextViewStatus.setText(Html.fromHtml("<font color='#FF0000'>" + tradeRecordBean.getPayment_state_text() + "</font>"));
                        mTextViewRemark.setText(Html.fromHtml("<font color='#FF0000'>" + ("null".equals(tradeRecordBean.getRemarks()) ? "" : tradeRecordBean.getRemarks())  + "</font>"));
                        break;
                }
            } else if ("分润提现".equals(tradeRecordBean.getSubject()) || "分佣提现".equals(tradeRecordBean.getSubject()) || "分润提现（线下POS）".equals(tradeRecordBean.getSubject())) {

                switch (tradeRecordBean.getPayment_state()) {
                    case "2":
                        mTextViewStatus.setText(Html.fromHtml("<font color='#8E8E93'>" + tradeRecordBean.getPayment_state_text() + "</font>"));
                        mTextViewRemark.setText(Html.fromHtml("<font color='#8E8E93'>" + ("null".equals(tradeRecordBean.getRemarks()) ? "" : tradeRecordBean.getRemarks())  + "</font>"));
                        break;
                    case "1":
                        mTextViewStatus.setText(Html.fromHtml("<font color='#0085FF'>" + tradeRecordBean.getPayment_state_text() + "</font>"));
                        mTextViewRemark.setText(Html.fromHtml("<font color='#0085FF'>" + ("null".equals(tradeRecordBean.getRemarks()) ? "" : tradeRecordBean.getRemarks())  + "</font>"));
                        break;
                    case "8":
                        mTextViewStatus.setText(Html.fromHtml("<font color='#0085FF'>" + tradeRecordBean.getPayment_state_text() + "</font>"));
                        mTextViewRemark.setText(Html.fromHtml("<font color='#0085FF'>" + ("null".equals(tradeRecordBean.getRemarks()) ? "" : tradeRecordBean.getRemarks())  + "</font>"));
                        break;
                    case "3":
                        mTextViewStatus.setText(Html.fromHtml("<font color='#FF0000'>" + tradeRecordBean.getPayment_state_text() + "</font>"));
                        mTextViewRemark.setText(Html.fromHtml("<font color='#FF0000'>" + ("null".equals(tradeRecordBean.getRemarks()) ? "" : tradeRecordBean.getRemarks()) + "</font>"));
                        break;
                }
            }
        }
    }

    /**
     * Maps the subject to the pdType value sent to the server and requests page 1 with 20 rows,
     * filtered by pd_id, so the reply's first row is taken as the matching record. The HUD opened
     * here is closed in both onNext and onError.
     */
    private void loadData(TradeRecordBean tradeRecordBean) {
        if (tradeRecordBean != null) {
            RemindUtil.remindHUD(this);

            // Stays empty for a subject not listed below, and the request is still sent with an
            // empty pdType. A null subject makes this String switch throw NullPointerException.
            String type = "";
            switch (tradeRecordBean.getSubject()) {
                case "分润提现":
                    type = "withdraw_fenruns";
                    break;
                case "账户提现":
                    type = "withdraw";
                    break;
                case "账户充值":
                    type = "recharge";
                    break;
                case "分佣提现":
                    type = "hlb_withdraw_commission";
                    break;
                case "分润提现（线下POS）":
                    type = "hlb_withdraw_fenruns_pos";
                    break;
            }

            Map<String, String> params = new HashMap<>();
            params.put("pdType", type);
            params.put("pageSize", "20");
            params.put("page", "1");
            params.put("pd_id", tradeRecordBean.getId());


            RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            Observable<TopBean> observable = requestHelper.getRequestApi().requestTradingRecords(params);
            // subscribeOn runs the network call on the IO scheduler, and observeOn delivers every
            // callback on the main thread, where the text views may be touched.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                            // The toast shows the exception's toString, which includes its class
                            // name along with its message.
                            Toast.makeText(TradeDetailActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            // The server message is toasted on every reply, whatever its code.
                            Toast.makeText(TradeDetailActivity.this,topBean.getMessage(),Toast.LENGTH_SHORT).show();
                            Log.e("2018", "交易详情记录-->" + topBean.getResponse().toString());

                            // Only code 1 updates the views; any other code leaves the
                            // Intent-supplied data on screen.
                            if (topBean.getCode() == 1 ) {
                                JSONArray jsonArray = topBean.getResponse().optJSONArray("respData");
                                // Only the first entry is read, and any further entries are
                                // ignored; with an empty array nothing changes.
                                if (jsonArray.length() > 0) {
                                    JSONObject myJsonObject_account = jsonArray.optJSONObject(0);
                                    // A new record is built field by field with optString, which
                                    // yields an empty string for a missing key, then initData
                                    // repaints the views from it. user_id, add_time and pd_sn are
                                    // stored but not shown by initData.
                                    TradeRecordBean bean = new TradeRecordBean();
                                    bean.setId(myJsonObject_account.optString("id"));
                                    bean.setAmount(myJsonObject_account.optString("amount"));
                                    bean.setAdd_time_text(myJsonObject_account.optString("add_time_text"));
                                    bean.setPayment_state(myJsonObject_account.optString("payment_state"));
                                    bean.setPoundage(myJsonObject_account.optString("poundage"));
                                    bean.setSubject(myJsonObject_account.optString("subject"));
                                    bean.setPayment_state_text(myJsonObject_account.optString("payment_state_text"));
                                    bean.setRemarks(myJsonObject_account.optString("remarks"));
                                    bean.setUser_id(myJsonObject_account.optString("user_id"));
                                    bean.setAdd_time(myJsonObject_account.optString("add_time"));
                                    bean.setPd_sn(myJsonObject_account.optString("pd_sn"));
                                    initData(bean);
                                }
                            }
                        }
                    });

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case finishes the activity, and the call still falls through to super, whose
        // result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
