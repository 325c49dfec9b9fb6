/*
 * Shows the replanned schedule for a card being activated and submits that activation. onCreate
 * reads the TradeCardBean passed by actionStart and wires a RecyclerView whose adapter reads the
 * shared designFailBeans list. It then attaches the submit handler and fetches the plan. The fetch
 * fills the header total and period, records the server's warning flag and appends one
 * DesignFailBean per planned step. Submit posts to the same endpoint with restart set to 1, asks
 * for confirmation in a dialog first when the warning flag is set, and moves on to
 * TradeCloseActivity when the response code is 1.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.DesignFailBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.bean.TradeCardBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.dorvonix.datacubeper.widget.FillEditView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
    激活时重新规划
 */
public class ActivatyDesignActivity extends AppCompatActivity {
    /**
     * Card passed in by actionStart. Its id keys every request and its bankcard_num is shown on
     * each row, so initBasicData must set it before requestData runs.
     */
    private TradeCardBean cardBean;
    /**
     * Progress view shown while the plan loads; requestData hides it on success, on error and when
     * there is no network.
     */
    private View loadView;
    /**
     * Set from the response's is_warming field, and true only for the exact string "1". It stays
     * false until that response arrives, and while it is false submit sends the request without
     * the confirmation dialog.
     */
    private boolean warnning;

    /**
     * Backing list for the adapter, whose row count and bindings read it directly; requestData
     * appends to it and then notifies the adapter.
     */
    private List<DesignFailBean> designFailBeans = new ArrayList<>();
    private IncrementAdapter incrementAdapter;

    /**
     * The "card" extra key must match the one read with getSerializableExtra in initBasicData.
     */
    public static void actionStart(Context from, TradeCardBean bean) {
        Intent intent = new Intent(from, ActivatyDesignActivity.class);
        intent.putExtra("card", bean);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activaty_design);

        // Order matters: initBasicData sets cardBean, loadView and incrementAdapter, and
        // requestData and the submit handler use all three.
        initBasicData();
        incrementEvent();
        requestData();
    }

    private void initBasicData() {
        setTitle("激活规划");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loadView = findViewById(R.id.show_load);
        // Builds the tip as a red "important" prefix followed by the orange warning text in one
        // spannable.
        SpannableStringBuilder result = ResUtil.foregroundColor("重要：", Color.parseColor("#FF3B30"))
                .append(ResUtil.foregroundColor("提交激活规划时，请保证有足够的保留金，注意还款期限是否逾期；如果逾期请进行“重新规划”操作。", Color.parseColor("#ff5a00")));

        TextView tvTip = (TextView)findViewById(R.id.show_title);
        tvTip.setText(result);

        // Card placed in the intent by actionStart; every request below reads its id.
        cardBean = (TradeCardBean) getIntent().getSerializableExtra("card");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A single section whose rows map one-to-one onto designFailBeans; each row uses the same
        // layout and is bound by setDataWithBean when it is displayed.
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return designFailBeans.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.design_pos_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                setDataWithBean(designFailBeans.get(indexPath.getRow()), holder);
            }
        });
        recyclerView.setAdapter(incrementAdapter);
    }

    private void incrementEvent() {
        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // With the warning flag set, the request goes out only after the user confirms in
                // the dialog; cancel just closes the dialog and sends nothing.
                if (warnning) {
                    View codeView = LayoutInflater.from(ActivatyDesignActivity.this).inflate(R.layout.exit_dialog_layout, null);
                    ((TextView)codeView.findViewById(R.id.textView20)).setText("警告：当前激活操作，可能会造成逾期，建议执行重新规划！");
                    ((TextView)codeView.findViewById(R.id.textView20)).setTextColor(Color.RED);

                    final Dialog dialog = new Dialog(ActivatyDesignActivity.this, R.style.MyDialog);
                    dialog.setContentView(codeView);
                    dialog.show();
                    SizeUtil.setDialogAttribute(ActivatyDesignActivity.this, dialog, 0.9, 0);
                    codeView.findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // The dialog is closed before the request, so only the progress HUD
                            // stays on screen while waiting.
                            dialog.dismiss();

                            if (StateUtil.isNetworkAvailable()) {
                                RemindUtil.remindHUD(ActivatyDesignActivity.this);

                                Map<String, String> param = new HashMap<>();
                                param.put("bankcard_id", cardBean.getId());
                                // Setting restart to 1 is what separates this submit from the plan
                                // fetch in requestData, which posts to the same endpoint without
                                // it.
                                param.put("restart", "1");
                                RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                                helper.getRequestApi().requestCommon(getString(R.string.slink_check_fail_restart), param)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<TopBean>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // Any failure, not only a timeout, dismisses the HUD
                                                // and shows the same timeout toast.
                                                RemindUtil.dismiss();
                                                Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onNext(TopBean topBean) {
                                                // The server message is shown for every response;
                                                // only code 1 leads on to the next screen.
                                                RemindUtil.dismiss();
                                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();

                                                if (topBean.getCode() == 1) {
                                                    Intent intent = new Intent(ActivatyDesignActivity.this, TradeCloseActivity.class);
                                                    // CLEAR_TOP drops every activity above an existing
                                                    // TradeCloseActivity, this one included, so back
                                                    // does not return to the activated plan; SINGLE_TOP
                                                    // keeps that instance (and its count) instead of
                                                    // recreating it without the "number" extra.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    startActivity(intent);
                                                }
                                            }
                                        });

                            } else {
                                Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    codeView.findViewById(R.id.show_cancel).setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Without the warning flag the same restart request is sent at once, with no
                    // confirmation step.
                    if (StateUtil.isNetworkAvailable()) {
                        RemindUtil.remindHUD(ActivatyDesignActivity.this);

                        Map<String, String> param = new HashMap<>();
                        param.put("bankcard_id", cardBean.getId());
                        param.put("restart", "1");
                        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                        helper.getRequestApi().requestCommon(getString(R.string.slink_check_fail_restart), param)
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
                                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();

                                        // Success here has the same effect as in the confirmed
                                        // path above: TradeCloseActivity is started with the same
                                        // flags.
                                        if (topBean.getCode() == 1) {
                                            Intent intent = new Intent(ActivatyDesignActivity.this, TradeCloseActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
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
     * Binds one planned step into a row. The status and store views are always hidden, and the
     * type label always reads automatic on a blue background. The amount column shows either the
     * repayment or the consumption amount.
     */
    private void setDataWithBean(DesignFailBean bean, IncrementHolder holder) {
        String datetime = TimeUtil.format("HH:mm yyyy-MM-dd", bean.getDate());
        holder.getView(R.id.show_state).setVisibility(View.GONE);
        holder.getView(R.id.show_store).setVisibility(View.GONE);

        holder.setText(R.id.show_type, "自动");
        ((GradientDrawable)holder.getView(R.id.show_type).getBackground()).setColor(Color.parseColor("#4A90E2"));

        // The choice rests on an exact string match. An xiaofei of "0.00" makes a repayment row
        // that shows huankuan. Any other text, such as "120.00" or even "0", makes a consumption
        // row that shows xiaofei.
        if (bean.getXiaofei().equals("0.00")) {
            holder.setText(R.id.show_money, bean.getHuankuan());
            holder.getView(R.id.show_store).setVisibility(View.GONE);
            holder.setImageResource(R.id.show_img, R.drawable.icon_back_no);
            // The card number comes from cardBean, not the row bean, so every row shows the number
            // of the card being activated after the row's bank card name.
            SpannableStringBuilder result = ResUtil.foregroundColor("还款 - "+bean.getBankcard_name(), Color.BLACK)
                    .append(ResUtil.foregroundColor(String.format(" [%s]", cardBean.getBankcard_num()), Color.parseColor("#666666")));
            ((TextView)holder.getView(R.id.show_mess)).setText(result);
            holder.setText(R.id.show_time, datetime);
        } else {
            holder.setText(R.id.show_money, bean.getXiaofei());
            holder.setImageResource(R.id.show_img, R.drawable.icon_pay_no);
            SpannableStringBuilder result = ResUtil.foregroundColor("消费 - "+bean.getBankcard_name(), Color.BLACK)
                    .append(ResUtil.foregroundColor(String.format(" [%s]", cardBean.getBankcard_num()), Color.parseColor("#666666")));
            ((TextView)holder.getView(R.id.show_mess)).setText(result);
            holder.setText(R.id.show_time, datetime);
        }
    }

    /**
     * Fetches the replanned schedule once, from onCreate, sending only the card id.
     */
    private void requestData() {
        if (StateUtil.isNetworkAvailable()) {
            Map<String, String> param = new HashMap<>();
            param.put("bankcard_id", cardBean.getId());
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestCommon(getString(R.string.slink_check_fail_restart), param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            loadView.setVisibility(View.GONE);
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            loadView.setVisibility(View.GONE);

                            if (topBean.getCode() == 1) {
                                // respData carries the header values, the warning flag and the
                                // new_plannings array.
                                JSONObject respData = topBean.getResponse().optJSONObject("respData");
                                ((FillEditView)findViewById(R.id.show_money)).setMess(respData.optString("repay_total_money"));
                                ((FillEditView)findViewById(R.id.show_time)).setMess(respData.optString("execute_period_begin") + "至" + respData.optString("execute_period_end"));
                                warnning = respData.optString("is_warming").equals("1");

                                JSONArray new_plannings = respData.optJSONArray("new_plannings");
                                // Each element of new_plannings becomes one DesignFailBean built
                                // from its JSON object, and all of them are collected before the
                                // shared list is touched.
                                List<DesignFailBean> tmpList = new ArrayList<>();
                                for (int i = 0; i < new_plannings.length(); i++) {
                                    tmpList.add(new DesignFailBean(new_plannings.optJSONObject(i)));
                                }
                                // addAll appends rather than replaces. Because this request runs
                                // once per activity, the list ends up holding only this response's
                                // steps, and the adapter is refreshed right after.
                                designFailBeans.addAll(tmpList);
                                incrementAdapter.notifyAllDataSetChanged();


                            } else {
                                // A code other than 1 leaves the list empty and shows the server's
                                // message.
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            loadView.setVisibility(View.GONE);
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's up arrow, enabled in initBasicData, is handled: it finishes this
        // activity, and the event is still passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
