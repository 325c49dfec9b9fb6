/*
 * Shows the detail screen for one card received as a TradeCardBean under the intent key "card",
 * and lists that card's planned entries. onCreate first sets up the views and the adapter, then
 * wires three click handlers, then loads the detail from the server by bankcard_id. On a
 * successful reply the header is filled from the respData object and the card fields, and each
 * element of the "autoplanning" array becomes a DesignFailBean in the list shown by the
 * RecyclerView. The three buttons fetch the card and open BillActivity, open
 * ActivatyDesignActivity, or open DesignSureActivity. The last two only act when the card's
 * matching flag is set.
 */
package com.dorvonix.datacubeper.ui.activity;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.DesignFailBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.bean.TradeCardBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TradeCloseDetailActivity extends AppCompatActivity {

    private IncrementAdapter incrementAdapter;
    /**
     * Backing list for the adapter. It starts empty, so the list shows no rows until requestData's
     * success path appends to it. The shown code only ever appends to it.
     */
    private List<DesignFailBean> designFailBeans = new ArrayList<>();
    /**
     * Read from the intent in initBasicData. requestData and every click handler dereference it,
     * so callers must put a TradeCardBean under "card", as actionStart does.
     */
    private TradeCardBean cardBean;
    /**
     * Loading view that is hidden on a network error and on a code 1 reply. It is left visible
     * when the reply has another code, because the activity finishes then.
     */
    private View loadView;

    /**
     * The bean travels as a Serializable extra under the key "card". That key must match the
     * getSerializableExtra call in initBasicData.
     */
    public static void actionStart(Context context, TradeCardBean bean) {
        Intent intent = new Intent(context, TradeCloseDetailActivity.class);
        intent.putExtra("card", bean);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_close_detail);

        // The order matters: initBasicData sets cardBean, loadView and incrementAdapter, and both
        // incrementEvent's handlers and requestData's callbacks use those fields.
        initBasicData();
        incrementEvent();
        requestData();
    }

    private void initBasicData() {
        setTitle("交易关闭卡片");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The cast succeeds only if the extra really is a TradeCardBean.
        cardBean = (TradeCardBean) getIntent().getSerializableExtra("card");
        loadView = findViewById(R.id.show_load);
        ((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.icon_next_gray);
        ((TextView) findViewById(R.id.show_reason)).setText("详情");
        ((TextView) findViewById(R.id.show_reason)).setTextColor(Color.parseColor("#666666"));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter has one effective section. numberOfItemInSection ignores its argument and
        // returns the list size, so the row index maps straight onto designFailBeans.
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
                // Rows are bound when they are displayed, so each row reads designFailBeans as it
                // is at bind time, not at the moment the adapter was created.
                setDataWithBean(designFailBeans.get(indexPath.getRow()), holder);
            }
        });
        recyclerView.setAdapter(incrementAdapter);
    }

    private void incrementEvent() {
        //账单
        findViewById(R.id.show_reason).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Without a network connection no request is made and only a toast is shown.
                if (StateUtil.isNetworkAvailable()) {
                    // The HUD is dismissed in both onError and onNext, so each finished request
                    // clears it. onCompleted does nothing.
                    RemindUtil.remindHUD(TradeCloseDetailActivity.this);

                    // The Converter_Trans converter is given CardBean.class so that the elements
                    // of the returned data list can be cast to CardBean in onNext.
                    RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, CardBean.class));
                    helper.getRequestApi().requestCard(cardBean.getId(), getString(R.string.slink_data_card))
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

                                @SuppressWarnings({"unchecked", "ConstantConditions"})
                                @Override
                                public void onNext(TopBean topBean) {
                                    RemindUtil.dismiss();

                                    // Only code 1 counts as success. A successful reply with an
                                    // empty data list does nothing at all, and any other code
                                    // shows the server's message.
                                    if (topBean.getCode() == 1) {
                                        if (topBean.getData().size() > 0) {
                                            CardBean sendCardBean = (CardBean) topBean.getData().get(0);
                                            BillActivity.actionStart(TradeCloseDetailActivity.this, sendCardBean);
                                        }
                                    } else {
                                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                } else {
                    Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //重新激活
        findViewById(R.id.show_activation).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The flag is checked at click time. The same flag drives the button's selected
                // state in requestData, so an unselected button ignores clicks.
                if (cardBean.isIs_restart()) {
                    ActivatyDesignActivity.actionStart(TradeCloseDetailActivity.this, cardBean);
                }
            }
        });
        //重新规划
        findViewById(R.id.show_again).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (cardBean.isIs_replanning()) {
                    // Only the id is copied into the new CardBean. The fail money count is handed
                    // over through DataUtil.setMess just before the activity starts, not through
                    // the intent.
                    CardBean sendCardBean = new CardBean();
                    sendCardBean.setId(cardBean.getId());
                    DataUtil.setMess(cardBean.getFail_money_count());
                    DesignSureActivity.actionStart(TradeCloseDetailActivity.this, sendCardBean, true);
                }
            }
        });
    }

    /**
     * Maps the row's operation code "0" to "8" to a label and a color resource. For example, "5"
     * gives the color_unusual color and "4" gives color_normal. Any other code leaves the label
     * empty and the color at colorPrimary.
     */
    private void setDataWithBean(DesignFailBean bean, IncrementHolder holder) {
        String state = "";
        int color = getResources().getColor(R.color.colorPrimary);
        switch (bean.getOperation()) {
            //未操作
            case "0": {
                state = "未操作";
                color = getResources().getColor(R.color.colorPrimary);
                break;
            }
            //已操作
            case "1": {
                state = "已操作";
                color = getResources().getColor(R.color.color_normal);
                break;
            }
            //提现成功
            case "2": {
                state = "提现成功";
                color = getResources().getColor(R.color.color_normal);
                break;
            }
            //代付受理
            case "3": {
                state = "正在受理(代付)";
                color = getResources().getColor(R.color.colorPrimary);
                break;
            }
            //受理成功(代付)
            case "4": {
                state = "受理成功(代付)";
                color = getResources().getColor(R.color.color_normal);
                break;
            }
            //受理失败(代付)
            case "5": {
                state = "受理失败(代付)";
                color = getResources().getColor(R.color.color_unusual);
                break;
            }
            //交易失败
            case "6": {
                state = "交易失败";
                color = getResources().getColor(R.color.color_unusual);
                break;
            }
            //交易关闭
            case "7": {
                state = "交易关闭";
                color = getResources().getColor(R.color.color_unusual);
                break;
            }
            //交易处理中
            case "8": {
                state = "交易处理中";
                color = getResources().getColor(R.color.colorPrimary);
                break;
            }
        }
        //格式化时间
        String time = TimeUtil.format("HH:mm yyyy-MM-dd", bean.getDate());

        holder.setText(R.id.show_state, state);
        ((TextView) holder.getView(R.id.show_state)).setTextColor(color);
        // The show_store view is hidden in every row, whichever branch runs below.
        holder.getView(R.id.show_store).setVisibility(View.GONE);
        //交易类型
        holder.setText(R.id.show_type, "自动");
        (((GradientDrawable) holder.getView(R.id.show_type).getBackground())).setColor(Color.parseColor("#4A90E2"));
        //Money Time
        if (bean.getXiaofei().equals("0.00")) {
            holder.setText(R.id.show_money, bean.getHuankuan());
            holder.getView(R.id.show_store).setVisibility(View.GONE);
            holder.setImageResource(R.id.show_img, R.drawable.icon_back_no);
            //设置消息
            SpannableStringBuilder mess = ResUtil.foregroundColor("还款 - " + bean.getBankcard_name(), Color.BLACK);
            // The bank name comes from the row bean, but the card number comes from cardBean.
            // Every row therefore shows the same number.
            mess.append(ResUtil.foregroundColor(String.format(" [%s]", cardBean.getBankcard_num()), Color.parseColor("#666666")));
            ((TextView) holder.getView(R.id.show_mess)).setText(mess);

            holder.setText(R.id.show_time, time);
        } else {
            holder.setText(R.id.show_money, bean.getXiaofei());
            holder.setImageResource(R.id.show_img, R.drawable.icon_pay_no);
            //设置消息
            SpannableStringBuilder mess = ResUtil.foregroundColor("消费 - " + bean.getBankcard_name(), Color.BLACK);
            mess.append(ResUtil.foregroundColor(String.format(" [%s]", cardBean.getBankcard_num()), Color.parseColor("#666666")));
            ((TextView) holder.getView(R.id.show_mess)).setText(mess);

            holder.setText(R.id.show_time, time);
        }
    }

    /**
     * Posts bankcard_id with the Converter_Single converter, and reads the raw JSON reply through
     * getResponse instead of a typed data list.
     */
    private void requestData() {
        Map<String, String> param = new HashMap<>();
        param.put("bankcard_id", cardBean.getId());

        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().requestCommon(getString(R.string.slink_check_fail_detail), param)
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

                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onNext(TopBean topBean) {
                        // On code 1 the header and list are filled. Any other code shows the
                        // server message and closes the screen.
                        if (topBean.getCode() == 1) {
                            loadView.setVisibility(View.GONE);

                            // optString returns an empty string for a missing "question" or "deal"
                            // key, so the two text views are cleared rather than left unchanged.
                            JSONObject response = topBean.getResponse().optJSONObject("respData");

                            ((TextView) findViewById(R.id.show_mess)).setText(response.optString("question"));
                            ((TextView) findViewById(R.id.show_resolve)).setText(response.optString("deal"));
                            //图标对应的图片
                            Integer bankIconID;
                            // The bank icon is looked up by bank name in DataUtil's map. A name
                            // not in the map falls back to bank_other.
                            if (DataUtil.getBankIconMap().containsKey(cardBean.getBankcard_name())) {
                                bankIconID = DataUtil.getBankIconMap().get(cardBean.getBankcard_name());
                            } else {
                                bankIconID = R.drawable.bank_other;
                            }
                            ((ImageView) findViewById(R.id.show_img)).setImageResource(bankIconID);
                            ((TextView) findViewById(R.id.show_bank)).setText(cardBean.getBankcard_name());
                            ((TextView) findViewById(R.id.show_num)).setText(String.format("[%s]", cardBean.getBankcard_num()));
                            //重新激活&重新规划
                            findViewById(R.id.show_activation).setSelected(cardBean.isIs_restart());
                            findViewById(R.id.show_again).setSelected(cardBean.isIs_replanning());
                            //规划明细
                            JSONArray autoplanning = response.optJSONArray("autoplanning");
                            // The entries are built in a temporary list and then added in one
                            // call, so the adapter is notified once for the whole batch.
                            List<DesignFailBean> tmpList = new ArrayList<>();
                            for (int index = 0; index < autoplanning.length(); index++) {
                                tmpList.add(new DesignFailBean(autoplanning.optJSONObject(index)));
                            }
                            // The entries are appended, not replaced, so the list only holds one
                            // copy while requestData runs once per onCreate.
                            designFailBeans.addAll(tmpList);
                            incrementAdapter.notifyAllDataSetChanged();
                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    //标题返回图标点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes the activity. The item is still passed on to the superclass
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.finish();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
