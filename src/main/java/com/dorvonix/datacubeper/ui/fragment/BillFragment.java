/*
 * Shows a credit card's bill records as a sectioned list whose sections fold and unfold.
 * initBasicData wires an IncrementAdapter whose callbacks all read billBeanData: section 0 holds
 * the bills not yet issued, and the later sections hold issued bills grouped by statement date,
 * newest first. Nothing is loaded until an EventBus event for this fragment's bill type arrives.
 * requestData then parses the JSON response into the nested TopBean structure, and on the main
 * thread replaces billBeanData and refreshes the adapter. Tapping a section head flips that
 * section's unfold flag and redraws the list.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.BillBean;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.CommonConverterFactory;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.RequestJsonInterface;
import com.dorvonix.datacubeper.ui.activity.BillActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BillFragment extends Fragment {
    /**
     * Built in initBasicData and refreshed in two places: after a successful load and after each
     * head tap.
     */
    private IncrementAdapter incrementAdapter;
    private BillActivity.BillType type;
    private View contentView;
    /**
     * The outer bean's data holds one TopBean per section. Each section bean carries its start
     * time and its rows. onNext replaces the whole object rather than editing it.
     */
    private TopBean<TopBean<BillBean>> billBeanData = new TopBean<>();
    private View loadView;
    /**
     * Cleared after the first response or error. From then on, only events marked "every" trigger
     * another load.
     */
    private Boolean firstRefresh =true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as a field because initBasicData looks up its views from it.
        contentView = inflater.inflate(R.layout.fragment_bill, container, false);
        initBasicData();
        return contentView;
    }

    private void initBasicData() {
        // Registration comes first because data is only requested from onAcceptEvent. It is done
        // once even when the view is recreated, and undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        CardBean cardBean = DataUtil.getCardBean();
        // Integer.parseInt throws NumberFormatException if the card's bill day is not a plain
        // integer, so this line fails before any view is set up.
        Integer billDay = Integer.valueOf(Integer.parseInt(cardBean.getBill_day()));
        // Requires fragment arguments that carry an int under "type". Events are later compared
        // against the BillType decoded here.
        type = BillActivity.BillType.valueOf(getArguments().getInt("type"));
        loadView = contentView.findViewById(R.id.show_load);
        RecyclerView showRecycler = (RecyclerView) contentView.findViewById(R.id.show_recycler);
        showRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // A folded section reports zero rows, so only its head is drawn. An unfolded one
                // shows every bill in its list.
                return billBeanData.getData().get(section).isUnfold() ? billBeanData.getData().get(section).getData().size() : 0;
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.bill_recycler_item_one;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder incrementHolder) {
                CardBean cardBean = DataUtil.getCardBean();
                // The section index picks the group and the row index picks the bill within it,
                // matching the counts given by numberOfItemInSection.
                BillBean data = billBeanData.getData().get(indexPath.getSection()).getData().get(indexPath.getRow());
                String content = "";
                int tagDraw = getResources().getColor(R.color.color_other);
                String other = "";
                // The trade type selects both the tag colour and the label. A type not listed here
                // keeps color_other and an empty label. Any non-empty "other" text is appended as
                // a grey suffix.
                switch (data.getTrade_type()) {
                    case 1:
                        tagDraw = getResources().getColor(R.color.color_pay);
                        content = "消费 - " + data.getCode();
                        other = "";
                        break;
                    case 2:
                        tagDraw = getResources().getColor(R.color.color_back);
                        if (cardBean.getBankcard_num().length() > 4) {
                            String substring = cardBean.getBankcard_num().substring(cardBean.getBankcard_num().length() - 4);
                        } else {
                            String str = cardBean.getBankcard_num();
                        }
                        content = "还款 - " + data.getCode();
                        other = "";
                        break;
                    case 3:
                        tagDraw = getResources().getColor(R.color.color_grow);
                        switch (data.getAdd_type()) {
                            case 1:
                                content = "临时额度增长 - 有效期";
                                // For temporary limit increases, the suffix carries the expiry
                                // date taken from getTmp_linetime, formatted as a year-month-day
                                // date.
                                other = " [" + TimeUtil.format("yyyy-MM-dd", data.getTmp_linetime()) + "]";
                                break;
                            case 2:
                                content = "固定额度增长";
                                other = "";
                                break;
                            case 3:
                                content = "其他额度增长";
                                other = "";
                                break;
                        }
                        break;
                    case 4:
                        tagDraw = getResources().getColor(R.color.color_lower);
                        switch (data.getReduce_type()) {
                            case 1:
                                content = "费用额度减少";
                                break;
                            case 2:
                                content = "固定额度减少";
                                break;
                            case 3:
                                content = "利息额度减少";
                                break;
                        }
                        break;
                    case 6:
                        tagDraw = getResources().getColor(R.color.color_other);
                        content = "客户自取";
                        break;
                    case 7:
                        tagDraw = getResources().getColor(R.color.color_stage);
                        content = "账单分期 - 当前期数";
                        other = " [1/6]";
                        break;
                    case 8:
                        tagDraw = getResources().getColor(R.color.color_stage);
                        content = "账单分期(一次性手续费) - 当前期数";
                        other = " [1/6]";
                        break;
                    case 9:
                        tagDraw = getResources().getColor(R.color.color_stage);
                        content = "账单分期手续费";
                        break;
                    case 10:
                        tagDraw = getResources().getColor(R.color.color_stage);
                        content = "账单分期手续费（一次性手续费）";
                        break;
                    case 11:
                        tagDraw = getResources().getColor(R.color.color_grow);
                        content = "临时额度到期";
                        break;
                    case 12:
                        tagDraw = getResources().getColor(R.color.color_stage);
                        content = "卡贷分期 - 当前期数";
                        other = " [1/6]";
                        break;
                    case 13:
                        tagDraw = getResources().getColor(R.color.color_stage);
                        content = "卡贷分期手续费";
                        break;
                    case 14:
                        tagDraw = getResources().getColor(R.color.color_other);
                        content = "交易冲正成功";
                        break;
                }
                incrementHolder.getView(R.id.show_img).setBackground(ResUtil.createColorShape(tagDraw, 20, 20, 20, 20));
                // With no suffix, the label is set as plain text. Otherwise a styled string is
                // built: the content in black followed by the suffix in #666666.
                if (other.equals("")) {
                    incrementHolder.setText(R.id.show_mess, content);
                } else {
                    ((TextView)incrementHolder.getView(R.id.show_mess)).setText(ResUtil.foregroundColor(content,Color.BLACK).append(ResUtil.foregroundColor(other,Color.parseColor("#666666"))));
                }
                // The time text is set only when none of these conditions holds.
                boolean isNotShow = data.getTrade_type() == 8 || data.getTrade_type() == 10 || data.getReduce_type() == 13;
                if (!isNotShow) {
                    incrementHolder.setText(R.id.show_time, TimeUtil.format("MM-dd HH:mm", data.getTrade_date()));
                }
                // The money text is shown exactly as getTrade_money returns it, with no formatting
                // here.
                incrementHolder.setText(R.id.show_money, data.getTrade_money());
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                return billBeanData.getData().size();
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return R.layout.bill_recycler_head;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder incrementHolder) {
                TopBean<BillBean> billBeanTopBean = billBeanData.getData().get(section);
                incrementHolder.setImageResource(R.id.show_img, billBeanTopBean.isUnfold() ? R.drawable.icon_drop : R.drawable.icon_pull);
                // Section 0 is always the unissued group, because deal adds it to the list before
                // the issued groups.
                if (section == 0) {
                        ((TextView)incrementHolder.getView(R.id.show_mess)).setTextColor(getResources().getColor(R.color.color_pay));
                    // The unissued period runs from the bill-day date to the same day one month
                    // later. For example, a time on 03-15 shows 03-15 through 04-15.
                    Calendar calendar = TimeUtil.evaClearTime(billBeanTopBean.getTime());
                    calendar.add(Calendar.MONTH,1);
                    incrementHolder.setText(R.id.show_mess,"未出账单")
                            .setText(R.id.show_time,TimeUtil.format("MM-dd",billBeanTopBean.getTime())+"至"+TimeUtil.format("MM-dd",calendar.getTimeInMillis()));
                } else {
                    ((TextView)incrementHolder.getView(R.id.show_mess)).setTextColor(Color.BLACK);
                    // An issued period ends the day before the next statement date. A statement
                    // dated 03-15 gives 03-15 through 04-14, while the head shows the month and
                    // the year separately.
                    Calendar calendar = TimeUtil.evaClearTime(billBeanTopBean.getTime());
                    calendar.add(Calendar.MONTH,1);
                    calendar.add(Calendar.DAY_OF_MONTH,-1);
                    incrementHolder.setText(R.id.show_mess,TimeUtil.format("MM月",billBeanTopBean.getTime()))
                            .setText(R.id.show_other,TimeUtil.format("yyyy",billBeanTopBean.getTime()))
                            .setText(R.id.show_time,TimeUtil.format("MM-dd",billBeanTopBean.getTime())+"至"+TimeUtil.format("MM-dd",calendar.getTimeInMillis()));
                }
            }
        });
        incrementAdapter.setIncrementHeadSelect(new IncrementAdapter.IncrementHeadSelect() {
            @Override
            public void didSelectHeadInSection(Integer section) {
                // Flipping the flag alone changes nothing on screen. The full refresh makes the
                // adapter query the row counts again, and the head icon switches between icon_drop
                // and icon_pull.
                billBeanData.getData().get(section).setUnfold(!billBeanData.getData().get(section).isUnfold());
                incrementAdapter.notifyAllDataSetChanged();
            }
        });
        showRecycler.setAdapter(incrementAdapter);
    }

    private void requestData() {
        // The converter runs deal on the response JSON, and its return value is what onNext
        // receives.
        RequestHelper requestHelper = new RequestHelper(new CommonConverterFactory(new RequestJsonInterface() {
            @Override
            public Object deal(JSONObject data) {
                TopBean<TopBean<BillBean>> tmpBean = new TopBean<>();
                // Only respCode "0000" counts as success. Any other code returns a bean with code
                // 0, which onNext turns into a no-data toast.
                if (data.optString("respCode").equals("0000")) {
                    List<TopBean<BillBean>> tmpList = new ArrayList<>();
                    JSONObject respData = data.optJSONObject("respData");

                    // Code 1 is the signal onNext checks before it accepts the data.
                    tmpBean.setCode(1);

                    List<BillBean> tmpUnOutList = new ArrayList<>();
                    JSONArray bill_unOut = respData.optJSONArray("bill_unout");
                    for (int i = 0; i < bill_unOut.length(); i++) {
                        tmpUnOutList.add(new BillBean(bill_unOut.optJSONObject(i)));
                    }

                    // The unissued section's time is the card's bill-day date, and willDisplayHead
                    // derives the displayed range from it.
                    TopBean<BillBean> UnOutBean = new TopBean<>();
                    UnOutBean.setTime(DataUtil.getCardBean().getBill_day_date());
                    UnOutBean.setData(tmpUnOutList);
                    tmpList.add(UnOutBean);

                    List<BillBean> tmpOutList = new ArrayList<>();
                    JSONArray bill_out = respData.optJSONArray("bill_out");
                    for (int i = 0; i < bill_out.length(); i++) {
                        tmpOutList.add(new BillBean(bill_out.optJSONObject(i)));
                    }
                    // The issued groups follow the unissued section, already in newest-first
                    // order.
                    tmpList.addAll(divideBillData(tmpOutList));
                    tmpBean.setData(tmpList);
                } else {
                    tmpBean.setCode(0);
                }
                return tmpBean;
            }
        }));
        // Sends the card id together with a string resource as the request's second argument. Work
        // is subscribed on the io scheduler and observed on the main thread, so the callbacks
        // below can touch views directly.
        requestHelper.getRequestApi().requestCard(DataUtil.getCardBean().getId(), getString(R.string.slink_data_bill))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Whatever the error, the loader is hidden and firstRefresh is cleared, so
                        // a later non-"every" event will not retry the load.
                        loadView.setVisibility(View.GONE);
                        firstRefresh = false;
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(TopBean data) {
                        // Hidden in both branches, so the loader goes away even when the server
                        // reports no data.
                        loadView.setVisibility(View.GONE);
                        firstRefresh = false;
                        if (data.getCode() == 1) {
                            // Assigned from a raw type. The cast holds because deal always fills
                            // in the nested TopBean structure when it sets code 1.
                            billBeanData = data;
                            incrementAdapter.notifyAllDataSetChanged();
                        } else {
                            Toast.makeText(BaseApplication.getContext(), "没有数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // Groups the issued bills by statement date, newest first
    private List<TopBean<BillBean>> divideBillData(List<BillBean> list) {
        List<TopBean<BillBean>> sumData = new ArrayList<>();
        // The TreeSet removes duplicate dates and sorts them in ascending order. Reversing the
        // result gives newest first.
        TreeSet<Long> treeSet = new TreeSet<>();
        for (int i = 0; i < list.size(); i++) {
            treeSet.add(list.get(i).getCurrentListDate());
        }
        List<Long> time = new ArrayList<>();
        time.addAll(treeSet);
        Collections.reverse(time);
        // Each distinct date makes one section, and the full list is scanned again for every date,
        // so the cost is dates × bills. For example, dates [1000, 2000, 1000] produce a section
        // for 2000 with one bill, then a section for 1000 with two bills in their original order.
        for (int i = 0; i < time.size(); i++) {
            TopBean<BillBean> topBean = new TopBean<>();
            long date = time.get(i);
            topBean.setTime(date);
            List<BillBean> tmp = new ArrayList<>();
            for (int m = 0; m < list.size(); m++) {
                if (list.get(m).getCurrentListDate() == date) {
                    tmp.add(list.get(m));
                }
            }
            topBean.setData(tmp);
            sumData.add(topBean);
        }
        return sumData;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean event) {
        // The event's int type is decoded the same way as the fragment's "type" argument, so the
        // two can be compared.
        BillActivity.BillType refreshType = BillActivity.BillType.valueOf(event.getType());
        // A load happens only when three things hold: the type matches, the event names this class
        // by its simple name, and either the event is marked "every" or no request has finished
        // yet.
        Boolean refresh = type == refreshType && event.getCla().equals(BillFragment.class.getSimpleName()) && (event.isEvery() || (!event.isEvery() && firstRefresh));
        if (refresh) {
            requestData();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in initBasicData. This is tied to onDestroy, not
        // onDestroyView, so the fragment keeps receiving events while its view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
