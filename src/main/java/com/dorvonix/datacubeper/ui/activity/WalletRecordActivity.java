/*
 * Shows a paged list of wallet transactions grouped into month sections, each headed by that
 * month's pay and back totals. onCreate wires the sectioned adapter and requests page 1, and
 * load-more asks for later pages while currentPage is below the page count the server reported.
 * Each successful response is placed after every row kept so far in beforeTmpList, and
 * divideBillData regroups the whole set into transBeanData, which all adapter callbacks read. The
 * filter menu switches the transaction type, resets paging and requests page 1 again, which
 * discards the rows kept for the old type.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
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
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.bean.TransBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.dorvonix.datacubeper.widget.WalletFilterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 钱包交易明细
 */

public class WalletRecordActivity extends AppCompatActivity {
    /**
     * Month sections read by the adapter: each TopBean holds one month's rows, its month key and a
     * mess map with "pay" and "back" totals. A successful response replaces the whole list.
     */
    private List<TopBean<TransBean>> transBeanData = new ArrayList<>();
    /**
     * Every row received so far for the current type, in arrival order. Page 1 clears it, and each
     * successful response puts it in front of the new page.
     */
    private List<TransBean> beforeTmpList = new ArrayList<>();
    private IncrementAdapter incrementAdapter;
    private ImageView imageView;
    /**
     * Filter choices indexed by the position WalletFilterView passes to select; index 0 is the
     * type used on first load.
     */
    private String[] types = {"user_wallet", "commission", "yundous", "alipay_withdraw","card_evaluate"};
    private String type;
    /**
     * sumPage is the page count from the last successful response, and -1 until one arrives, which
     * keeps load-more idle. currentPage is the last page requested.
     */
    private Integer sumPage = -1, currentPage = 1;
    /**
     * Kept in a field so the filter callbacks can dismiss the sheet that contains them.
     */
    private BottomSheetDialog bottomSheetDialog;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, WalletRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record);
        initBasicData();
        // Empty start and end strings are passed for the first page.
        requestData("", "", currentPage);
    }

    private void initBasicData() {
        setTitle("交易明细");
        imageView = (ImageView) findViewById(R.id.show_img);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        type = types[0];

        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.show_recycler);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Rows of one month section, read from transBeanData as last rebuilt, so the
                // adapter must be notified whenever that list is replaced.
                return transBeanData.get(section).getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.trans_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                holder.itemView.setBackgroundColor(Color.WHITE);
                TransBean bean = transBeanData.get(indexPath.getSection()).getData().get(indexPath.getRow());
                int colorID = getResources().getColor(R.color.color_other);
                // Amounts above zero get the stage color, and zero or below get the pay color, so
                // the color_other value read first is replaced in both branches.
                if (bean.getAmountNum() > 0) {
                    colorID = getResources().getColor(R.color.color_stage);
                } else {
                    colorID = getResources().getColor(R.color.color_pay);
                }
                // The icon background is a shape in the row's color with all four corner values
                // set to 20.
                holder.getView(R.id.show_img).setBackground(ResUtil.createColorShape(colorID, 20, 20, 20, 20));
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
                holder.setImageResource(R.id.imageView1, R.drawable.icon_time_gray);
                Map<String, String> mess = transBeanData.get(section).getMess();
                // The header title is the section's month key formatted as year and month.
                holder.setText(R.id.show_time, TimeUtil.format("yyyy年MM月", transBeanData.get(section).getTime()));
                // Fills money_detail_format with the pay total, then the back total, both already
                // two-decimal strings from divideBillData.
                holder.setText(R.id.show_mess, String.format(getString(R.string.money_detail_format), mess.get("pay"), mess.get("back")));
            }
        });
        recyclerView.setAdapter(incrementAdapter);
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.show_refresh);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: sumPage 3 and currentPage 2 move to page 3 and request it. With
                // currentPage already 3, or sumPage still -1, the indicator just stops.
                if (sumPage != -1) {
                    if (sumPage > currentPage) {
                        currentPage++;
                        // The indicator is closed after a 2000 ms delay, independently of when the
                        // request below answers.
                        refreshlayout.finishLoadmore(2000);
                        requestData("", "", currentPage);
                        return;
                    }
                }
                refreshlayout.finishLoadmore();
            }
        });
    }

    private void requestData(String start, String end, int page) {
        // Page 1 starts a fresh row set, so rows from an earlier type or load are not merged in.
        if (page == 1) {
            beforeTmpList.clear();
        }
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, TransBean.class));
        // The page number and a page size of 20 go out as strings, together with the current type.
        helper.getRequestApi().requestPDList(start, end, type, page + "", "20")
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
                            // Checking page against currentPage keeps a late failure from rolling
                            // back a counter that a filter change has since reset to 1.
                            currentPage--;
                        }
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // The server message is shown for every response, whatever its code.
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        if (topBean.getCode() == 1) {
                            // The page count comes from the raw response's count_page field, which
                            // load-more compares against currentPage.
                            sumPage = topBean.getResponse().optInt("count_page");
                            List<TransBean> tmpList = topBean.getData();
                            // The new page goes after all rows kept so far, and the whole set is
                            // regrouped by month. Paging therefore never appends to an old
                            // section; every section is rebuilt.
                            tmpList.addAll(0, beforeTmpList);
                            // Example: kept rows A (March) and B (February) plus a new page with C
                            // (February) and D (January) give the list A, B, C, D and the sections
                            // March [A], February [B, C], January [D].
                            transBeanData = divideBillData(tmpList);
                            // The merged list becomes the kept set, so the next page is added
                            // after it.
                            beforeTmpList = tmpList;
                        } else {
                            // A non-success code rolls the page back like onError does, then
                            // empties the shown sections so the no-data image appears.
                            if (page > 1 && page == currentPage) {
                                currentPage--;
                            }
                            transBeanData.clear();
                        }
                        if (transBeanData.size() == 0) {
                            // The placeholder image shows only when there are no sections, and
                            // resource 0 clears it otherwise.
                            imageView.setImageResource(R.drawable.icon_no_data);
                        } else {
                            imageView.setImageResource(0);
                        }
                        // Every section is rebuilt on each response, so the whole adapter is
                        // refreshed rather than a range.
                        incrementAdapter.notifyAllDataSetChanged();
                    }
                });
    }

    //将数据按月份分开
    private List<TopBean<TransBean>> divideBillData(List<TransBean> list) {
        List<TopBean<TransBean>> sumData = new ArrayList<>();
        float amount;
        // The TreeSet drops repeated month keys and sorts them in ascending order. Reversing the
        // copy puts the largest key first, so sections run from the largest key down.
        TreeSet<Long> treeSet = new TreeSet<>();
        for (int i = 0; i < list.size(); i++) {
            treeSet.add(list.get(i).getTimeMess());
        }
        List<Long> time = new ArrayList<>();
        time.addAll(treeSet);
        Collections.reverse(time);
        Log.d(TransRecordActivity.class.getSimpleName(), "divideBillData: " + time);
        for (int i = 0; i < time.size(); i++) {
            float sumPay = 0.0f, sumBack = 0.0f;
            TopBean<TransBean> topBean = new TopBean<>();
            long little_time = time.get(i);
            topBean.setTime(little_time);
            List<TransBean> transBeanList = new ArrayList<>();
            // Each month rescans the whole list, so rows keep their merged order within a section,
            // and the work grows with months times rows.
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getTimeMess() == little_time) {
                    transBeanList.add(list.get(j));
                    amount = list.get(j).getAmountNum();
                    // Positive amounts go to back and zero or negative ones to pay, so the pay
                    // total is never above zero. Example: 50, -20 and -5 in one month give pay
                    // -25.00 and back 50.00.
                    if (amount > 0) {
                        sumBack += amount;
                    } else {
                        sumPay += amount;
                    }
                }
            }
            Map<String, String> mess = new HashMap<>();
            // Both totals become strings with two decimals in the default locale before reaching
            // the header.
            mess.put("pay", String.format("%.2f", sumPay));
            mess.put("back", String.format("%.2f", sumBack));
            topBean.setMess(mess);
            topBean.setData(transBeanList);
            sumData.add(topBean);
        }

        return sumData;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one onOptionsItemSelected matches to open the filter sheet.
        menu.add(Menu.FIRST, 1, 1, "筛选").setIcon(R.drawable.icon_filter_text)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button closes this screen.
            case android.R.id.home:
                finish();
                break;
            case 1:
                // 筛选按钮
                WalletFilterView walletFilterView = new WalletFilterView(this, new WalletFilterView.WalletFilter() {
                    @Override
                    public void select(int index) {
                        bottomSheetDialog.dismiss();
                        // Indexes beyond the types array are ignored, and choosing the type
                        // already shown only closes the sheet.
                        if (index < types.length) {
                            if (!types[index].equals(type)) {
                                // Paging is reset before the request so load-more stays idle until
                                // the new count arrives, and requesting page 1 clears the rows
                                // kept for the old type.
                                sumPage = -1;
                                currentPage = 1;
                                type = types[index];
                                requestData("", "", currentPage);
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                        bottomSheetDialog.dismiss();
                    }
                });
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(walletFilterView);
                bottomSheetDialog.show();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
