/*
 * Lists cards whose trading has been closed and offers per-card actions. A warning header shows
 * the count passed in by the launcher. onResume calls requestData on every return to the screen,
 * so the list is replaced and refreshed after visiting the screens opened from it. Each row shows
 * the bank icon, name and masked number, plus two action views whose selected state mirrors the
 * card's is_restart and is_replanning flags. Taps on those views navigate only when the matching
 * flag is true; the reason view always opens the detail screen.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.bean.TradeCardBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 交易关闭卡片页面
 */

public class TradeCloseActivity extends AppCompatActivity {

    /**
     * Reads tradeCardBeans through its callbacks; it must be notified after the list changes.
     */
    private IncrementAdapter incrementAdapter;
    /**
     * Mutated in place by requestData so the adapter callbacks always see the current contents.
     */
    private List<TradeCardBean> tradeCardBeans = new ArrayList<>();
    private View loadView;
    /**
     * Used only for the header text and defaults to 0; it is not derived from the fetched list
     * size.
     */
    private int number;

    public static void actionStart(Context from, int number) {
        Intent intent = new Intent(from, TradeCloseActivity.class);
        intent.putExtra("number", number);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_close);

        initBasicData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first, so changes made in the detail, activation
        // or replanning screens show on return.
        requestData();
    }

    private void initBasicData() {
        setTitle("交易关闭卡片");
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        loadView = findViewById(R.id.show_load);
        number = getIntent().getIntExtra("number", 0);
        // Red prefix plus an orange sentence with the count filled in; for example, number 3
        // yields "有3张卡片交易关闭…".
        SpannableStringBuilder builder = ResUtil.foregroundColor("重要：", Color.parseColor("#FF3B30"))
                .append(ResUtil.foregroundColor(String.format("有%d张卡片交易关闭，激活规划或者重新规划时，请注意卡片还款期限，以免发生逾期。", number), Color.parseColor("#ff5a00")));
        ((TextView) findViewById(R.id.show_title)).setText(builder);

        RecyclerView recyclerView = findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // One section whose row count is the current list size; every row uses the same layout.
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return tradeCardBeans.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.trade_close_recycler_item;
            }

            @Override
            public void willDisplayItem(final IndexPath indexPath, IncrementHolder holder) {

                // Used for the bindings below, while the click handlers look the card up again by
                // row when tapped, so they use whatever the list holds at that moment.
                final TradeCardBean tradeCardBean = tradeCardBeans.get(indexPath.getRow());
                holder.getView(R.id.show_reason).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        TradeCloseDetailActivity.actionStart(TradeCloseActivity.this, tradeCardBeans.get(indexPath.getRow()));
                    }
                });
                holder.getView(R.id.show_activation).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // Does nothing unless the card allows restart, matching the selected look
                        // set on this view below.
                        if (tradeCardBeans.get(indexPath.getRow()).isIs_restart()) {
                            ActivatyDesignActivity.actionStart(TradeCloseActivity.this, tradeCardBeans.get(indexPath.getRow()));
                        }
                    }
                });
                holder.getView(R.id.show_again).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        if (tradeCardBeans.get(indexPath.getRow()).isIs_replanning()) {
                            // Only the card id is copied into a fresh CardBean. The failed amount
                            // count is stored through DataUtil.setMess before DesignSureActivity
                            // is started with true.
                            CardBean sendCardBean = new CardBean();
                            sendCardBean.setId(tradeCardBeans.get(indexPath.getRow()).getId());
                            DataUtil.setMess(tradeCardBeans.get(indexPath.getRow()).getFail_money_count());
                            DesignSureActivity.actionStart(TradeCloseActivity.this, sendCardBean, true);
                        }
                    }
                });

                // Looks the icon up by bank name and falls back to the generic bank_other drawable
                // for names not in the map.
                holder.setImageResource(R.id.show_img, DataUtil.getBankIconMap().containsKey(tradeCardBean.getBankcard_name()) ?
                        DataUtil.getBankIconMap().get(tradeCardBean.getBankcard_name()) : R.drawable.bank_other);
                holder.setText(R.id.show_bank, tradeCardBean.getBankcard_name())
                        .setText(R.id.show_num, String.format("[%s]", tradeCardBean.getBankcard_num()));
                // Selected styling mirrors the flags that the click handlers check, so a view
                // looks active only when tapping it navigates.
                holder.getView(R.id.show_activation).setSelected(tradeCardBean.isIs_restart());
                holder.getView(R.id.show_again).setSelected(tradeCardBean.isIs_replanning());

            }
        });
        recyclerView.setAdapter(incrementAdapter);
        // Called while the list is still empty; rows appear after requestData fills it.
        incrementAdapter.notifyAllDataSetChanged();

    }

    private void requestData() {
        // The loading view stays up until either onNext or onError hides it.
        loadView.setVisibility(View.VISIBLE);
        // The converter is given TradeCardBean.class, and onNext reads the cards from getData().
        RequestHelper helper = new RequestHelper(false, true, false,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, TradeCardBean.class));
        helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_check_fail_card))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the loading view is hidden, and the previously shown
                        // list is kept.
                        loadView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        loadView.setVisibility(View.GONE);
                        // Clearing first replaces the list instead of appending, so repeated
                        // resumes don't duplicate cards.
                        tradeCardBeans.clear();
                        tradeCardBeans.addAll(topBean.getData());
                        incrementAdapter.notifyAllDataSetChanged();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
