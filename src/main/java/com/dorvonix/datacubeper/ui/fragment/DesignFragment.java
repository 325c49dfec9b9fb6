/*
 * Shows a paged, single-column list of card transactions for one DesignType taken from the
 * fragment arguments, fetched from one of two endpoints 20 rows at a time. Loading starts only
 * when an EventBus event for this class and type arrives: onAcceptEvent asks for page 1, and the
 * load-more listener asks for later pages. requestData runs the call on an IO thread and handles
 * the answer on the main thread. There it merges rows into designBeanData, updates currentPage and
 * sumPage, and redraws. The adapter callbacks read that same list, and setDataWithBean turns each
 * row into a label, an icon and a time.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementDecoration;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.DesignBean;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.DesignActivity;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DesignFragment extends Fragment {
    private View contentView;
    private ImageView imageView;
    /**
     * Loading placeholder, hidden in requestData as soon as the first answer or error arrives.
     */
    private View loadView;
    //上面是控件声明
    //下面是更新操作声明
    private DesignActivity.DesignType type;
    private IncrementAdapter incrementAdapter;
    /**
     * Rows of every page loaded so far. It is changed only in onNext, which runs on the main
     * thread, and each change is followed by a redraw.
     */
    private TopBean<DesignBean> designBeanData = new TopBean<>();
    //下面是交易的时间
    private Long todayTime;
    private Long torrTime;
    /**
     * Stays true until the first answer or error; while it is true, an event with isEvery false
     * still starts a load in onAcceptEvent.
     */
    private Boolean firstRefresh = true;//第一次刷新

    //上拉加载操作
    private int currentPage = 1;
    /**
     * sumPage is read from count_page in each answer, and currentPage is the last page answered
     * with code 1; together they decide whether load-more asks for another page.
     */
    private int sumPage = -1;//-1代表没次都是不需要加载的

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_design, container, false);
        initBasicData();
        return contentView;
    }

    /**
     * 初始化操作
     */
    private void initBasicData() {
        // The registration here, once even when the view is recreated, is paired with the
        // unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        imageView = (ImageView) contentView.findViewById(R.id.show_img);

        // The arguments must hold an int under "type" (a missing key reads as 0); it picks both
        // the endpoint in requestData and the time format in setDataWithBean.
        type = DesignActivity.DesignType.valueOf(getArguments().getInt("type"));
        loadView = contentView.findViewById(R.id.show_load);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.show_recycler);
        // One span per row, so the grid works as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.addItemDecoration(new IncrementDecoration(SizeUtil.transRatio(5.0F, 375.0F), Color.parseColor("#f3f3f3")));

        //进行适配器的初始化操作
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Row count is the size of the accumulated list, so the redraw after each page
                // shows every row loaded so far.
                return designBeanData.getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.design_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                setDataWithBean(designBeanData.getData().get(indexPath.getRow()), holder);
            }
        });
        recyclerView.setAdapter(incrementAdapter);
        RefreshLayout refreshLayout = (RefreshLayout) contentView.findViewById(R.id.show_refresh);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: with sumPage 3 and currentPage 1, page 2 is asked for; once it arrives
                // with code 1, currentPage is 2, then page 3 follows, after which 3 <= 3 only
                // closes the indicator. Before any answer sumPage is -1, so nothing is asked for.
                if (sumPage == -1 || sumPage <= currentPage) {
                    refreshlayout.finishLoadmore();
                } else {
                    // The next page is asked for; currentPage moves to it only once it has
                    // arrived, so a failed page is asked for again.
                    // The loading indicator closes after 2000 ms whether or not the response has
                    // arrived yet.
                    refreshlayout.finishLoadmore(2000);
                    requestData(currentPage + 1);
                }
            }
        });

    }

    /**
     * 设置数据源的值
     *
     * @param bean
     * @param holder
     */
    private void setDataWithBean(DesignBean bean, IncrementHolder holder) {
        String state = "";
        switch (bean.getOperation()) {
            //返回数据
            case "0":
                state = "未操作";
                break;
            case "1":
                state = "已操作";
                break;
            case "2":
                state = "提现成功";
                break;
            case "3":
                state = "正在受理(代付)";
                break;
            case "4":
                state = "受理成功(代付)";
                break;
            case "5":
                state = "受理失败(代付)";
                break;
            case "6":
                state = "交易失败";
                break;
            default:
                state = "";
                break;
        }
        String bankName = "";
        // An empty bank name is shown as a placeholder label instead.
        if (bean.getBankcard_name().equals(""))
            bankName = "发卡行未设置";
        else
            bankName = bean.getBankcard_name();

        // The background is set on every bind because holders are reused for other rows.
        holder.itemView.setBackgroundColor(Color.WHITE);
        // done_type "huankuan" marks a repayment row with its own icon and prefix; any other value
        // is treated as a purchase. Both branches otherwise fill the same views in the same way.
        if (bean.getDone_type().equals("huankuan")) {
            holder.setImageResource(R.id.show_img, R.drawable.icon_back_no);
            SpannableStringBuilder name = ResUtil.foregroundColor("还款 - " + bankName, Color.BLACK).append(" [").append(ResUtil.foregroundColor(bean.getBcard_num(), Color.parseColor("#666666"))).append("]");
            ((TextView) holder.getView(R.id.show_mess)).setText(name);
            String time;
            // The DesignTypeDesign list shows the full date and time, the other type only hour and
            // minute.
            if (type == DesignActivity.DesignType.DesignTypeDesign)
                time = TimeUtil.format("yyyy-MM-dd HH:mm", bean.getAdd_time());
            else
                time = TimeUtil.format("HH:mm", bean.getAdd_time());
            holder.setText(R.id.show_time, time).setText(R.id.show_state, state).setText(R.id.show_money, bean.getAmount());
        } else {
            holder.setImageResource(R.id.show_img, R.drawable.icon_pay_no);
            SpannableStringBuilder name = ResUtil.foregroundColor("消费 - " + bankName, Color.BLACK).append(" [").append(ResUtil.foregroundColor(bean.getBcard_num(), Color.parseColor("#666666"))).append("]");
            ((TextView) holder.getView(R.id.show_mess)).setText(name);
            String time;
            if (type == DesignActivity.DesignType.DesignTypeDesign)
                time = TimeUtil.format("yyyy-MM-dd HH:mm", bean.getAdd_time());
            else
                time = TimeUtil.format("HH:mm", bean.getAdd_time());
            holder.setText(R.id.show_time, time).setText(R.id.show_state, state).setText(R.id.show_money, bean.getAmount());
        }
    }

    /**
     * 请求对应的接口
     */
    private void requestData(int page) {
        // A new helper is built for each request, with its converter set up for DesignBean rows.
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, DesignBean.class));
        String url = null;
        if (type == DesignActivity.DesignType.DesignTypeDesign)
            url = getString(R.string.slink_data_design);
        else
            url = getString(R.string.slink_data_today);
        // Asks for 20 rows of the given page. The network call runs on an IO thread and the
        // callbacks below run on the main thread, where the views and the shared list may be
        // touched.
        helper.getRequestApi().requestDesign("20", "" + page, url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the page counters stay as they were, so the same page can be asked
                // for again. firstRefresh still clears, so later events with isEvery false no
                // longer load.
                loadView.setVisibility(View.GONE);
                firstRefresh = false;
                Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(TopBean topBean) {
                // Read from every answer, even one whose code is not 1.
                sumPage = topBean.getResponse().optInt("count_page");
                loadView.setVisibility(View.GONE);
                firstRefresh = false;
                // Page 1 replaces the list; later pages append to it.
                if (page == 1)
                    designBeanData.getData().clear();
                designBeanData.getData().addAll(topBean.getData());
                // The list is redrawn after every answer. Only code 1 with rows clears the
                // empty-state image.
                incrementAdapter.notifyAllDataSetChanged();
                if (topBean.getCode() == 1) {
                    // Only an answer with code 1 moves currentPage forward.
                    currentPage = page;
                    if (designBeanData.getData().size() == 0) {
                        Toast.makeText(BaseApplication.getContext(), "没有数据", Toast.LENGTH_SHORT).show();
                        imageView.setImageResource(R.drawable.icon_no_data);
                    } else {
                        imageView.setImageResource(0);
                    }
                } else {
                    Toast.makeText(BaseApplication.getContext(), "没有数据", Toast.LENGTH_SHORT).show();
                    imageView.setImageResource(R.drawable.icon_no_data);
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
     * 接收刷新通知
     * cla--是不是设计当前碎片
     * isEvery--是否是每次刷新
     * firstRefresh--是否是firstRefresh刷新
     * type-是否是当前的正在显示的碎片
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean bean) {
        DesignActivity.DesignType refreshType = DesignActivity.DesignType.valueOf(bean.getType());
        // Loads only for events whose type matches this fragment's type and whose cla names this
        // class. An event with isEvery false loads only until the first answer arrives. Example:
        // such an event after a successful load leaves the list as it is.
        Boolean refresh = type == refreshType && bean.getCla().equals(DesignFragment.class.getSimpleName())
                && (bean.isEvery() || (!bean.isEvery() && firstRefresh));
        if (refresh) {
            //重新从第一页开始加载
            currentPage = 1;
            // Resetting currentPage makes load-more count from page 1 again while page 1 is still
            // pending.
            requestData(1);
        }
    }
}
