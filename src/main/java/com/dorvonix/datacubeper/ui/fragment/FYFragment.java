/*
 * Shows the withdrawal records in pages, grouped into sections with the largest time key first.
 * onCreateView builds the list and asks for page 1. The load-more listener asks for the next page
 * only after a first successful response has set the page count. Each successful response in
 * requestData puts the records kept so far in front of the new page, regroups the whole list with
 * divideBillData and replaces withBeanData. The adapter callbacks read withBeanData for section
 * counts, row counts, headers and rows, and responses are observed on the main thread where those
 * callbacks run.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.bean.WithDrawBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FYFragment extends Fragment{
    private View contentView;
    private ImageView imageView;
    private IncrementAdapter incrementAdapter;
    /**
     * Sections the adapter reads; the field is replaced as a whole on each successful response and
     * never edited in place.
     */
    private List<TopBean<WithDrawBean>> withBeanData=new ArrayList<>();
    /**
     * Flat list of every record loaded so far, in page order, kept so the next page can be merged
     * after it.
     */
    private List<WithDrawBean> beforeTmpList=new ArrayList<>();
    /**
     * Total page count from the server; it stays -1 until the first response with code 1, which
     * the load-more listener uses to ignore early pulls.
     */
    private Integer sumPage=-1;
    /**
     * Last page that loaded successfully, not the last page asked for.
     */
    private Integer currentPage=1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.contentView = inflater.inflate(R.layout.fragment_fy, container, false);
        initBasicData();
        // A view created again starts over at the first page, which replaces the pages kept.
        requestData(1);
        return this.contentView;
    }

    private void initBasicData() {
        imageView = (ImageView) this.contentView.findViewById(R.id.show_img);
        RecyclerView recyclerView = (RecyclerView) this.contentView.findViewById(R.id.show_recycler);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Rows in a section are the records grouped under that section's time key.
                return withBeanData.get(section).getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.with_draw_record_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                holder.itemView.setBackgroundColor(Color.WHITE);
                int color = 0;
                String state = "";
                // Section and row index straight into withBeanData, so they must match the counts
                // the other callbacks reported for the current list.
                WithDrawBean withBean = withBeanData.get(indexPath.getSection()).getData().get(indexPath.getRow());
                // Maps the payment state to a label and text color: 0 and 1 are pending states, 2
                // is approved and 3 is rejected; any other value leaves the label empty and uses
                // color_other.
                switch (withBean.getPdw_payment_state()) {
                    case "0"://未审核
                        color = FYFragment.this.getResources().getColor(R.color.color_other);
                        state = "未审核";
                        break;
                    case "1"://审核中
                        color = FYFragment.this.getResources().getColor(R.color.color_other);
                        state = "审核中";
                        break;
                    case "2"://审核通过
                        color = FYFragment.this.getResources().getColor(R.color.color_stage);
                        state = "审核通过";
                        break;
                    case "3"://审核拒绝
                        color = FYFragment.this.getResources().getColor(R.color.color_pay);
                        state = "审核拒绝";
                        break;
                    default:
                        color = FYFragment.this.getResources().getColor(R.color.color_other);
                        break;
                }
                // The badge background uses color_stage for every state; only the state text
                // changes color.
                Drawable drawable = ResUtil.createColorShape(FYFragment.this.getResources().getColor(R.color.color_stage), 20, 20, 20, 20);
                View headImg = holder.getView(R.id.show_img);
                headImg.setBackground(drawable);
                holder.setText(R.id.show_mess, "收款人：" + withBean.getPdw_real_name());
                holder.setText(R.id.show_money, withBean.getPdw_amount());
                // Rows show only month, day and time; the year and month appear in the section
                // header.
                holder.setText(R.id.show_time, TimeUtil.format("MM-dd HH:mm", withBean.getPdw_add_time()));
                holder.setText(R.id.show_state, state);
                ((TextView) holder.getView(R.id.show_state)).setTextColor(color);
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                return withBeanData.size();
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {

                return R.layout.fy_recycler_top;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {
                // The header formats the section key that divideBillData took from getTimeMess, as
                // year and month.
                holder.setText(R.id.show_time, TimeUtil.format("yyyy年MM月", withBeanData.get(section).getTime()));
            }
        });
        recyclerView.setAdapter(incrementAdapter);
        final RefreshLayout refreshLayout = (RefreshLayout) contentView.findViewById(R.id.show_refresh);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Pulls made before a first good response only close the footer.
                if(sumPage!=-1){//判断第一次必要的参数
                    // Example: with count_page 3 and page 1 loaded, pulls ask for page 2, then
                    // page 3; once currentPage is 3, 3 > 3 fails and the footer just closes.
                    if(sumPage>currentPage){    //如果总页数大于当前页数
                        // The page number is advanced only once the next page has arrived, so a
                        // failed page is asked for again.
                        // finishLoadmore(2000) closes the footer after 2000 ms instead of waiting
                        // for the response.
                        refreshlayout.finishLoadmore(2000);
                        requestData(currentPage + 1);
                    }else{
                        refreshlayout.finishLoadmore();
                    }
                }else{
                    refreshlayout.finishLoadmore();
                }
            }
        });
    }

    /**
     * The parameter shadows the field of the same name; the field is set from it only on success.
     */
    private void requestData(int currentPage) {
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, WithDrawBean.class));
        Observable observable = helper.getRequestApi().requestWithDrawList("", "", "", currentPage + "");
        // Network work runs on the IO scheduler and the callbacks come back on the main thread,
        // where they change views and the adapter.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean<WithDrawBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // A failure changes no state and only shows a toast.
                Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(TopBean<WithDrawBean> trade) {
                // The server message is shown for every response, whether or not its code is 1.
                Toast.makeText(BaseApplication.getContext(), trade.getMessage(), Toast.LENGTH_SHORT).show();
                if (trade.getCode() == 1) {
                    // A count of 0 or 1 means the load-more listener never requests again.
                    sumPage = trade.getResponse().optInt("count_page");
                    FYFragment.this.currentPage = currentPage;
                    // A later page is merged after every earlier page, and the whole list is
                    // regrouped, so sections stay complete and in order across pages. The list
                    // returned by getData() is extended in place, and beforeTmpList then holds the
                    // full running total. Page 1 stands alone.
                    List<WithDrawBean> tmpList=trade.getData();
                        //选择第一页愿数据，分页的时候，选择扩充原数据
                        if (currentPage > 1) {
                            // Example: page 1 gave 10 records and page 2 brings 10, so tmpList
                            // holds the earlier 10 followed by the new 10, 20 in all.
                            tmpList.addAll(0, beforeTmpList);
                        }
                        withBeanData = divideBillData(tmpList);
                        beforeTmpList=tmpList;
                    incrementAdapter.notifyAllDataSetChanged();
                }
                // This runs even when the code is not 1, so a failed response with nothing loaded
                // yet still shows the no-data image.
                if(withBeanData.size()==0){
                    imageView.setImageResource(R.drawable.icon_no_data);
                }else{
                    // Resource id 0 clears the image.
                    imageView.setImageResource(0);
                }
            }
        });
    }

    /**
     * 拆分账单数据
     */
    private List<TopBean<WithDrawBean>> divideBillData(List<WithDrawBean> listData) {
        List<TopBean<WithDrawBean>> sumData = new ArrayList<>();
        // The TreeSet drops repeated keys and sorts them ascending; the reverse below then puts
        // the largest key first.
        TreeSet<Long> times = new TreeSet<>();
        for (int i = 0; i < listData.size(); i++) {
            times.add(listData.get(i).getTimeMess());
        }
        List<Long> timeList = new ArrayList<>();
        timeList.addAll(times);
        Collections.reverse(timeList);
        // Example: record keys 5, 3, 5 give timeList [5, 3]; section 5 holds records 0 and 2 in
        // list order, and section 3 holds record 1.
        for (int i = 0; i < timeList.size(); i++) {
            TopBean<WithDrawBean> topBean = new TopBean<>();
            long time = timeList.get(i);
            topBean.setTime(time);
            List<WithDrawBean> withDrawBeanList = new ArrayList<>();
            // Each section scans the whole list, so the work grows as sections times records; an
            // empty list yields no sections at all.
            for (int j = 0; j < listData.size(); j++) {
                if (listData.get(j).getTimeMess() == time) {
                    withDrawBeanList.add(listData.get(j));
                }
            }
            topBean.setData(withDrawBeanList);
            sumData.add(topBean);
        }
        return sumData;
    }
}
