/*
 * Shows one bank card's billing screen: a header with the card's dates, limits and repayment
 * state, plus two swipeable pages for bill lines and instalment lines. The card arrives through
 * DataUtil. actionStart stores it and initBasicData reads it back, so DataUtil.setCardBean must be
 * called before this screen opens. initBasicData wires up the tabs, pager, header and buttons, and
 * then requestData fills the header from the server. The repay button and that request both write
 * the shared cardBean repaid flag and its label. Page settling and onResume post EventBus events
 * that name the fragment to refresh.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.adapter.CtPageAdapter;
import com.dorvonix.datacubeper.ui.fragment.BillDetailFragment;
import com.dorvonix.datacubeper.ui.fragment.BillFragment;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BillActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private CardBean cardBean;

    private View headView;

    /**
     * The card goes into the DataUtil holder rather than the Intent extras, so the new activity
     * reads whichever card was set last. It must not be null, because initBasicData calls its
     * methods straight away.
     */
    public static void actionStart(Context from, @NonNull CardBean cardBean){
        Intent intent = new Intent(from, BillActivity.class);
        DataUtil.setCardBean(cardBean);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        // initBasicData must run first: it sets cardBean and headView, and requestData and its
        // callback both read them.
        initBasicData();
        requestData();
    }

    private void initBasicData(){
        setTitle("交易管理");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //账单明细
        BillFragment billFragment = new BillFragment();
        //分期明细
        BillDetailFragment billDetailFragment = new BillDetailFragment();
        // Array order fixes page order. Index 0 is the bill list and index 1 the instalment list,
        // and each fragment gets its index as its "type" argument, matching the BillType values.
        Fragment[] fragments = {billFragment, billDetailFragment};
        for (int i = 0; i < fragments.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragments[i].setArguments(bundle);
        }
        tabLayout = (TabLayout) findViewById(R.id.show_tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("账单明细"));
        tabLayout.addTab(tabLayout.newTab().setText("分期明细"));
        // Tab taps drive the pager, and the pager's scroll listener below moves the tab indicator
        // back, so the two stay in step.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        List<Fragment> fragmentList = new ArrayList<>(Arrays.asList(fragments));
        viewPager.setAdapter(new CtPageAdapter(getSupportFragmentManager(), fragmentList));
        // There are only two pages, so a limit of 4 keeps both fragments alive while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabLayout.setScrollPosition(position, positionOffset, true);
                // An offset of exactly 0 means the pager is resting on a page, so a refresh is
                // posted for that page. For example, resting on page 1 posts BillTypeDetail.
                if (positionOffset == 0F){
                    refreshFragmentData(BillType.valueOf(position));
                }
            }

            @Override
            public void onPageSelected(int position) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });


        // Reads the card stored by actionStart. The repaid flag starts as false until requestData
        // reports the server's value.
        cardBean = DataUtil.getCardBean();
        cardBean.setRepayed(false);

        headView = findViewById(R.id.show_head);
        // Shows only the last four characters of the card number, so "1234567890" gives "7890". A
        // number of four or fewer characters shows in full, followed by the cardholder name.
        String cardNoTail = cardBean.getBankcard_num().length() > 4 ?
                cardBean.getBankcard_num().substring(cardBean.getBankcard_num().length() - 4) : cardBean.getBankcard_num();
        ((TextView) headView.findViewById(R.id.show_mess)).setText("- - - - - - - -   " + cardNoTail + cardBean.getCardholder());

        findViewById(R.id.show_share).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                AddBillActivity.actionStart(BillActivity.this, false);
            }
        });

        headView.findViewById(R.id.show_edit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                EditCardActivity.actionStart(BillActivity.this);
            }
        });

        findViewById(R.id.space1).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Log.d(BillActivity.class.getSimpleName(), "onNoDoubleClick: ");
                // The bank type is derived from the card's bank name. An empty name, or one that
                // maps to ExportNotSupport, shows a toast instead of opening the export screen.
                ExportEachActivity.ExportBankType bankType = ExportEachActivity.ExportBankType.transFrom(cardBean.getBankcard_name());
                boolean noSupport = (cardBean.getBankcard_name().equals("") ||
                        bankType == ExportEachActivity.ExportBankType.ExportNotSupport);
                if (noSupport) {
                    Toast.makeText(BaseApplication.getContext(), "当前不支持此银行", Toast.LENGTH_SHORT).show();
                } else {
                    ExportEachActivity.actionStart(BillActivity.this, bankType);
                }
            }
        });

        findViewById(R.id.space2).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (!StateUtil.isNetworkAvailable()){
                    Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                RequestHelper requestHelper = new RequestHelper(
                        new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                // Asks the server for the opposite of the current state: "0" when the card is
                // marked repaid, "1" when it is not.
                requestHelper.getRequestApi().requestMarkRepayed(cardBean.getId(), cardBean.isRepayed() ? "0" : "1")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TopBean>() {
                            @Override
                            public void onCompleted() { }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(TopBean topBean) {
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                // Only a code of 1 flips the local flag. The label then offers the
                                // reverse action, so a repaid card shows 标记未还清 (mark not repaid).
                                // Any other code only shows the server message.
                                if (topBean.getCode() == 1){
                                    cardBean.setRepayed(cardBean.isRepayed() ? false : true);
                                    ((TextView) findViewById(R.id.show_sign)).setText(cardBean.isRepayed() ? "标记未还清" : "标记已还清");
                                }
                            }
                        });
            }
        });

    }

    private void requestData(){
        RequestHelper helper = new RequestHelper(
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().requestCard(cardBean.getId(), getString(R.string.slink_data_bill_top))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // respData holds every field shown in the header. An is_repayed of "1"
                        // sets the flag that the repay button later toggles.
                        JSONObject respData = topBean.getResponse().optJSONObject("respData");
                        cardBean.setRepayed(respData.optString("is_repayed").equals("1"));
                        ((TextView) findViewById(R.id.show_sign)).setText(cardBean.isRepayed() ? "标记未还清" : "标记已还清");

                        // A JSON null limit shows as "-"; without this check, optString would
                        // print it as the text null.
                        String fixLine = respData.isNull("fix_line") ? "-" : respData.optString("fix_line");
                        String tmp_line = respData.isNull("tmp_line") ? "-" : respData.optString("tmp_line");
                        ((TextView) headView.findViewById(R.id.show_repay)).setText("还款日：" + respData.optString("repay_day_date"));
                        ((TextView) headView.findViewById(R.id.show_account)).setText("账单日：" + respData.optString("bill_day"));
                        ((TextView) headView.findViewById(R.id.show_fix)).setText("固定额度：" + fixLine);
                        ((TextView) headView.findViewById(R.id.show_tmp)).setText("临时额度：" + tmp_line);
                        // When is_over_repay is "1", the header blanks the due fields and counts
                        // the days until the next statement. Otherwise it shows the days until
                        // payment is due and the remaining amount, and the minimum payment always
                        // reads "-".
                        if (respData.optString("is_over_repay").equals("1")) {
                            ((TextView) headView.findViewById(R.id.show_left)).setText("");
                            ((TextView) headView.findViewById(R.id.show_back)).setText("");
                            ((TextView) headView.findViewById(R.id.show_less)).setText("剩余" + respData.optString("distance_day") + "天出账");
                        } else {
                            ((TextView) headView.findViewById(R.id.show_left)).setText(respData.optString("distance_day") + "天后应还");
                            ((TextView) headView.findViewById(R.id.show_back)).setText(respData.optString("surplusrepay"));
                            ((TextView) headView.findViewById(R.id.show_less)).setText("最低应还：-");
                        }

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen, including the first start, posts a refresh for the bill list
        // (value 0), whichever page is showing.
        refreshFragmentData(BillType.BillTypeFull);
    }

    /**
     * Value 0 targets BillFragment and any other value targets BillDetailFragment. The event
     * carries that class's simple name as its tag, together with the type value.
     */
    private void refreshFragmentData(BillType type){
        String tag;
        if (type.value() == 0){
            tag = BillFragment.class.getSimpleName();
        } else {
            tag = BillDetailFragment.class.getSimpleName();
        }
        EventBus.getDefault().post(new EventBusBean<String>(tag, type.value(), null, false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow, enabled in initBasicData, closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Page identifiers whose values match the pager index and each fragment's "type" argument.
     */
    public enum BillType {

        BillTypeFull(0), BillTypeDetail(1);

        private int value = 0;

        BillType(int value) {
            this.value = value;
        }

        /**
         * Overloads the built-in valueOf(String) with a lookup by page index. Any index other than
         * 0 or 1 returns null.
         */
        public static BillType valueOf(int value) {
            BillType type;
            switch (value){
                case 0:
                    type =  BillTypeFull;
                    break;
                case 1:
                    type =  BillTypeDetail;
                    break;
                default:
                    type = null;
            }
            return type;
        }

        public int value() {
            return this.value;
        }
    }

}
