/*
 * Shows a paged list of account records of one kind, chosen by a type stored in DataUtil before
 * the screen starts. Each successful page response is merged with the records already loaded and
 * regrouped by divideBillData. The regrouping puts them into sections keyed by getTimeMess,
 * largest key first, each with summed pay and back amounts. IncrementAdapter's callbacks read
 * those sections straight from transBeanData. Load-more asks for the next page while sumPage
 * exceeds currentPage. An EventBus event addressed to this class with type 0 sets a new start/end
 * range and reloads from page 1. For kinds other than wallet the action bar also offers a withdraw
 * button.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.bean.TransBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TransRecordActivity extends AppCompatActivity {
    /**
     * These values index the types array in requestData and pick the title, so they must stay 0, 1
     * and 2 in this order.
     */
    public static final int Type_Wallet = 0;
    public static final int Type_Commission = 1;
    public static final int Type_Fenruns = 2;


    private ImageView imageView;
    private IncrementAdapter incrementAdapter;
    /**
     * Built by divideBillData: each TopBean is one section holding its time key, a mess map with
     * "pay" and "back" totals, and its records.
     */
    private List<TopBean<TransBean>> transBeanData = new ArrayList<>();

    //上次临时的数据集合
    private List<TransBean> beforeTmpList = new ArrayList<>();
    /**
     * -1 until the first successful response; while it is -1 load-more sends nothing.
     */
    private Integer sumPage = -1;
    /**
     * One-based number of the last page requested; it is advanced before a load-more request and
     * rolled back if that page fails.
     */
    private Integer currentPage = 1;
    /** The date range last applied; load-more asks for further pages within it. */
    private String startTime = "", endTime = "";

    /**
     * The type goes into DataUtil rather than the intent, so onCreate, requestData and the menu
     * all read whatever type was set last.
     */
    public static void actionStart(Context context, int type) {
        Intent intent = new Intent(context, TransRecordActivity.class);
        DataUtil.setType(type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_record);

        initBasicData();
        // The first load uses empty range strings, the same values startTime and endTime start
        // with.
        requestData("", "", currentPage);
    }

    private void initBasicData() {
        // Registered here and unregistered in onDestroy, so range events reach only a live screen.
        EventBus.getDefault().register(this);

        // A type outside the three constants matches no case and leaves the default title.
        switch (DataUtil.getType()) {
            case Type_Wallet: {
                setTitle("交易详情");
                break;
            }
            case Type_Commission: {
                setTitle("奖励明细");
                break;
            }
            case Type_Fenruns: {
                setTitle("分润明细");
                break;
            }
        }
        imageView = (ImageView) findViewById(R.id.show_img);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView)
                findViewById(R.id.show_recycler);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The item, section and head callbacks all read transBeanData when asked, so replacing
        // that list and calling notifyAllDataSetChanged is enough to redraw.
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return transBeanData.get(section).getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.trans_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                holder.itemView.setBackgroundColor(Color.WHITE);
                TransBean bean = transBeanData.get(indexPath.getSection())
                        .getData().get(indexPath.getRow());
                getResources().getColor(R.color.color_other);
                // A positive amount gets color_stage, while zero or negative gets color_pay, the
                // same split divideBillData uses for its back and pay totals.
                int colorID = bean.getAmountNum() > 0 ? getResources().getColor(R.color.color_stage) :
                        getResources().getColor(R.color.color_pay);
                holder.getView(R.id.show_img).setBackground(
                        ResUtil.createColorShape(colorID, 20, 20, 20, 20));
                holder.setText(R.id.show_mess, bean.getLg_desc());
                holder.setText(R.id.show_money, bean.getLg_amount());
                holder.setText(R.id.show_time, TimeUtil.format("MM-dd HH:mm", bean.getLg_add_time()));
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                return transBeanData.size();
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return R.layout.trans_recycler_top;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {
                // The head shows the section's time key formatted as year and month, and the two
                // formatted totals filled into money_detail_format.
                Map<String, String> mess = transBeanData.get(section).getMess();
                holder.setText(R.id.show_time,
                        TimeUtil.format("yyyy年MM月", transBeanData.get(section).getTime()));
                holder.setText(R.id.show_mess,
                        String.format(getString(R.string.money_detail_format),
                                mess.get("pay"), mess.get("back")));
            }
        });
        recyclerView.setAdapter(incrementAdapter);

        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.show_refresh);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: with sumPage 3 and currentPage 3 no request is sent and the footer
                // closes at once; with currentPage 2 it moves to 3 and page 3 is requested.
                if (sumPage != -1 && sumPage > currentPage) {
                    currentPage++;
                    // The footer closes on a 2000 ms delay rather than when the response arrives.
                    // currentPage is advanced before the request is sent, and set back if it fails.
                    refreshlayout.finishLoadmore(2000);
                    requestData(startTime, endTime, currentPage);
                } else {
                    refreshlayout.finishLoadmore();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so the fields changed here are only touched from the main
     * thread, like the request callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean<Map<String, String>> eventBusBean) {
        // Events meant for other classes, or with another type, are ignored.
        boolean isRangeEvent = TransRecordActivity.class.getName().equals(eventBusBean.getCla()) &&
                eventBusBean.getType() == 0;
        if (isRangeEvent) {
            Map<String, String> param = eventBusBean.getObject();
            // Starts again from page 1 of the given range; its result replaces the records held.
            startTime = param.get("start");
            endTime = param.get("end");
            currentPage = 1;
            requestData(startTime, endTime, currentPage);
        }
    }

    private void requestData(String start, String end, int page) {
        // DataUtil.getType() must be 0, 1 or 2 to pick a request type from this array.
        String types[] = {"wallet", "commission", "fenruns"};
        String type = types[DataUtil.getType()];
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(
                SpecialConverterFactory.ConverterType.Converter_Trans,
                TransBean.class));
        helper.getRequestApi().requestPDList(start, end, type, page + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed next page is asked for again by the next load-more.
                        if (page > 1 && page == currentPage) {
                            currentPage--;
                        }
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        if (topBean.getCode() == 1) {
                            // optInt gives 0 when count_page is absent, which makes later
                            // load-more calls send nothing.
                            sumPage = topBean.getResponse().optInt("count_page");
                            List<TransBean> tmpList = topBean.getData();
                            // Records accumulate: a next page goes after everything loaded before,
                            // and the whole list is regrouped; page 1 starts afresh. Example: pages
                            // of 10 and 8 records give 18 records spread over rebuilt sections.
                            if (page > 1) {
                                // Earlier records go in front, so the combined list keeps page
                                // order before it is regrouped.
                                tmpList.addAll(0, beforeTmpList);
                            }
                            transBeanData = divideBillData(tmpList);
                            // The combined list becomes the base that the next page is appended
                            // to.
                            beforeTmpList = tmpList;
                            incrementAdapter.notifyAllDataSetChanged();
                        } else if (page > 1 && page == currentPage) {
                            currentPage--;
                        }
                        // The placeholder image shows whenever there are no sections, including
                        // after a failed first load; resource 0 clears it.
                        if (transBeanData.size() == 0) {
                            imageView.setImageResource(R.drawable.icon_no_data);
                        } else {
                            imageView.setImageResource(0);
                        }
                    }
                });
    }

    //对账单集合进行分类
    private List<TopBean<TransBean>> divideBillData(List<TransBean> list) {
        // Debug logging only; the grouping below does not depend on it.
        for (TransBean bean : list) {
            Log.d(TransRecordActivity.class.getSimpleName(),
                    "divideBillData: " + bean);
        }
        List<TopBean<TransBean>> sumData = new ArrayList<>();
        // The TreeSet removes duplicate keys and sorts them ascending; reversing the copied list
        // puts the largest key first.
        TreeSet<Long> treeSet = new TreeSet<>();
        for (int i = 0; i < list.size(); i++) {
            treeSet.add(list.get(i).getTimeMess());
        }
        List<Long> time = new ArrayList<>();
        time.addAll(treeSet);
        Collections.reverse(time);
        Log.d(TransRecordActivity.class.getSimpleName(),
                "divideBillData: " + time);
        // Each distinct key rescans the whole list, so records keep their list order within a
        // section. Example: keys 200 and 100 with amounts 5.0 and -3.0 under 100 give section 200
        // first. Section 100 gets back "5.00" and pay "-3.00", with pay keeping its negative sign.
        for (int timeIndex = 0; timeIndex < time.size(); timeIndex++) {
            float sumPay = 0, sumBack = 0;
            TopBean<TransBean> topBean = new TopBean<>();
            long little_time = time.get(timeIndex);
            topBean.setTime(little_time);
            List<TransBean> transBeanList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getTimeMess() == little_time) {
                    transBeanList.add(list.get(i));
                    if (list.get(i).getAmountNum() > 0) {
                        sumBack += list.get(i).getAmountNum();
                    } else {
                        sumPay += list.get(i).getAmountNum();
                    }
                }
            }
            Map<String, String> mess = new HashMap<>();
            // Totals are formatted with two decimals using the default locale, which decides the
            // decimal separator.
            mess.put("pay", String.format("%.2f", sumPay));
            mess.put("back", String.format("%.2f", sumBack));
            topBean.setMess(mess);
            topBean.setData(transBeanList);
            sumData.add(topBean);
        }
        return sumData;
    }

    /******************************* 菜单创建页面 *******************************/
    private static final int Button_WithDraw = 2;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The wallet type gets no withdraw item; the other two show it as an icon in the action
        // bar.
        if (DataUtil.getType() != Type_Wallet) {
            MenuItem withdrawItem = menu.add(1, Button_WithDraw, 2, "提现");
            withdrawItem.setIcon(R.drawable.icon_withdraw_white);
            withdrawItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Button_WithDraw: {
                //提现按钮
                RageWithDrawActivity.actionStart(this);
                break;
            }
            case android.R.id.home: {
                // The up arrow closes the screen; all items then fall through to the superclass.
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
