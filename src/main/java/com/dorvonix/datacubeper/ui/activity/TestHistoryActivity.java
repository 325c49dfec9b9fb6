/*
 * Lists past evaluation records and opens the detail of a successful one. An optional QueryBean
 * passed through actionStart narrows the list request to that bank card and adds a single header
 * section describing the card; without it the list gets top padding instead. initBasicData wires
 * the adapter callbacks over the shared queryBeans list, and requestData fills that list from the
 * server, so rows and the header's record count appear once the response arrives. Tapping a
 * successful row runs a second request for that record's detail and hands the response to
 * TestResultActivity.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.QueryBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.OtherUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TestHistoryActivity extends AppCompatActivity {

    /**
     * bean may be null. It travels as a Serializable extra and is read back in initBasicData.
     */
    public static void actionStart(Context from, QueryBean bean) {
        Intent intent = new Intent(from, TestHistoryActivity.class);
        intent.putExtra("bean", bean);
        from.startActivity(intent);
    }

    /**
     * Backing list read by every adapter callback. Only requestData's onNext changes it, and that
     * runs on the main thread.
     */
    private List<QueryBean> queryBeans = new ArrayList<>();

    private IncrementAdapter incrementAdapter;
    private View loadView;

    /**
     * Card the history is filtered by; null means the full list with no header section.
     */
    private QueryBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_history);

        // initBasicData has to run before requestData, which uses loadView and incrementAdapter,
        // both created there.
        initBasicData();
        requestData();
    }


    private void initBasicData() {

        setTitle("历史报告");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (getIntent().getSerializableExtra("bean") != null) {
            this.bean = (QueryBean) getIntent().getSerializableExtra("bean");
        }

        loadView = findViewById(R.id.show_load);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);

        // Without a header the first row would sit at the top edge, so the list is padded by 10dp;
        // clipToPadding off lets rows scroll through that padding.
        if (this.bean == null) {
            recyclerView.setPadding(0, SizeUtil.transFromDip(10), 0, 0);
            recyclerView.setClipToPadding(false);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        // One item layout per record, and the row of each IndexPath maps straight into queryBeans.
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer integer) {
                return queryBeans.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.test_history_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {

                QueryBean queryBean = queryBeans.get(indexPath.getRow());

                String mess;
                // A result of "1" counts as success and gets grey state text; any other value is
                // shown in red as a failure.
                if (queryBean.getApr_query_result().equals("1")) {
                    mess = "测评成功";

                    ((TextView) holder.getView(R.id.show_state)).setTextColor(Color.parseColor("#8E8E93"));
                } else {
                    mess = "测评失败";

                    ((TextView) holder.getView(R.id.show_state)).setTextColor(Color.parseColor("#FF3B30"));
                }

                // create_time is shown as a year-month-day date.
                holder.setText(R.id.show_num, "编号：" + queryBean.getApr_id())
                        .setText(R.id.show_time, TimeUtil.format("yyyy-MM-dd", queryBean.getCreate_time()))
                        .setText(R.id.show_state, mess);
            }
        });

        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {

                // Final so the response callback can still read this record's create_time after
                // the tap handler has returned.
                final QueryBean queryBean = queryBeans.get(indexPath.getRow());

                // Only successful records respond to taps; tapping a failed one does nothing.
                if (queryBean.getApr_query_result().equals("1")) {

                    // Connectivity is checked before the progress HUD appears, so no HUD is left
                    // open when there is no network.
                    if (!StateUtil.isNetworkAvailable()) {
                        Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The HUD is dismissed in both onNext and onError of the request below.
                    RemindUtil.remindHUD(TestHistoryActivity.this);

                    Map<String, String> param = new HashMap<>();
                    param.put("apr_id", queryBean.getApr_id());

                    RequestHelper<TopBean> helper = new RequestHelper<>(
                            new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

                    helper.getRequestApi().requestCommon(getString(R.string.slink_data_record_detail), param)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TopBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    RemindUtil.dismiss();
                                }

                                @Override
                                public void onNext(TopBean topBean) {
                                    RemindUtil.dismiss();

                                    // The detail response's respData is passed on as a raw string,
                                    // together with the creation time of the tapped record.
                                    TestResultActivity.actionStart(TestHistoryActivity.this
                                            , topBean.getResponse().optString("respData")
                                            , queryBean.getCreate_time());
                                }
                            });
                }
            }
        });

        // With a card, the adapter gets exactly one section whose header is bound from that card's
        // send data.
        if (this.bean != null) {

            incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
                @Override
                public Integer numberOfSection() {
                    return 1;
                }
            });

            incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
                @Override
                public Integer sectionHeadLayoutForSection(Integer integer) {
                    return R.layout.test_history_recycler_head;
                }

                @Override
                public void willDisplayHead(Integer integer, IncrementHolder holder) {

                    // The bank icon is looked up by bank name, falling back to a generic icon for
                    // any bank not in the map.
                    holder.setImageResource(R.id.show_img,
                            DataUtil.getBankIconMap().containsKey(bean.getApr_send_datas().getBank_name())
                                    ? DataUtil.getBankIconMap().get(bean.getApr_send_datas().getBank_name())
                                    : R.drawable.bank_other);

                    holder.setText(R.id.show_name, bean.getApr_send_datas().getCardholder())
                            .setText(R.id.show_bank, bean.getApr_send_datas().getBank_name())
                            .setText(R.id.show_num, OtherUtil.transBankCardNum(bean.getApr_send_datas().getBankcard_num(), 4))
                            .setText(R.id.show_mess, bean.getApr_send_datas().getCard_name())
                            .setText(R.id.show_code, bean.getApr_send_datas().getCard_brand())
                            .setText(R.id.show_type, bean.getApr_send_datas().getCard_level());

                    // Counts the records in queryBeans at bind time, which is zero until
                    // requestData's response has filled the list.
                    holder.setText(R.id.show_history, "（" + queryBeans.size() + "）");

                    String card_crowd_sign = bean.getApr_send_datas().getCard_crowd_sign();
                    // Crowd sign values 1 to 3 map to low, middle and high spending groups; any
                    // other value hides this tag.
                    switch (card_crowd_sign) {
                        case "1":
                            holder.setText(R.id.show_genre1, "低消费人群");
                            break;
                        case "2":
                            holder.setText(R.id.show_genre1, "中消费人群");
                            break;
                        case "3":
                            holder.setText(R.id.show_genre1, "高消费人群");
                            break;
                        default:
                            holder.getView(R.id.show_genre1).setVisibility(View.GONE);
                            break;
                    }

                    String card_active = bean.getApr_send_datas().getCard_active();
                    // Activity values 1 to 4 map to four activity levels from low to high; any
                    // other value hides this tag.
                    switch (card_active) {
                        case "1":
                            holder.setText(R.id.show_genre2, "低活跃度");
                            break;
                        case "2":
                            holder.setText(R.id.show_genre2, "中低活跃度");
                            break;
                        case "3":
                            holder.setText(R.id.show_genre2, "中高活跃度");
                            break;
                        case "4":
                            holder.setText(R.id.show_genre2, "高活跃度");
                            break;
                        default:
                            holder.getView(R.id.show_genre2).setVisibility(View.GONE);
                            break;
                    }

                    String card_high_end = bean.getApr_send_datas().getCard_high_end();
                    // Only "1" marks a high-end customer; any other value hides this tag.
                    switch (card_high_end) {
                        case "1":
                            holder.setText(R.id.show_genre3, "高端客户");
                            break;
                        default:
                            holder.getView(R.id.show_genre3).setVisibility(View.GONE);
                            break;
                    }

                }
            });
        }

        recyclerView.setAdapter(incrementAdapter);
    }

    /**
     * Fetches the record list for one API code, narrowed to the bank card number when a card was
     * passed in. The Trans converter with QueryBean.class gives onNext records it adds straight
     * into the QueryBean list.
     */
    private void requestData() {

        loadView.setVisibility(View.VISIBLE);

        Map<String, String> param = new HashMap<>();
        param.put("api_name_code", "apistore-a12");

        if (this.bean != null) {
            param.put("bankcard_num", bean.getApr_send_datas().getBankcard_num());
        }

        RequestHelper<TopBean> helper = new RequestHelper<>(
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, QueryBean.class));

        helper.getRequestApi().requestCommon(getString(R.string.slink_data_record_list), param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // On failure the spinner is hidden and the list keeps whatever rows it
                        // showed before.
                        loadView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(TopBean topBean) {

                        // Contents are replaced rather than appended, so a repeated response
                        // cannot duplicate rows. The adapter is notified after the clear and again
                        // after the refill.
                        queryBeans.clear();
                        incrementAdapter.notifyAllDataSetChanged();

                        queryBeans.addAll(topBean.getData());
                        incrementAdapter.notifyAllDataSetChanged();

                        // The spinner is hidden only after the rows are in place, so it covers the
                        // empty list until then.
                        loadView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the screen, and the item is still passed on to the superclass
            // afterwards.
            case android.R.id.home: {
                finish();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

}
