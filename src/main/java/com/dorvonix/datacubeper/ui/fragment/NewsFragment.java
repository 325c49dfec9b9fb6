/*
 * Lists messages or news, chosen by the "type" argument, fetched page by page from the server.
 * Each fetched item gets its read flag from a local database before it is shown, and unread rows
 * carry a label. The first load waits for a matching EventBus event that arrives while the list is
 * empty. Later pages come from the refresh layout's load-more gesture, and an error on one takes
 * back the page number it had raised. Tapping a row opens the detail screen, and returning redraws
 * the rows so read flags set there show.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.NewsBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.others.ClintDB;
import com.dorvonix.datacubeper.others.ClintDBRes;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.NewsActivity;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsFragment extends Fragment {

    private ImageView bgView;
    private View loadView;
    private View contentView;
    private int type;
    private IncrementAdapter incrementAdapter;
    /**
     * The list the adapter reads; it is emptied and refilled in place, never replaced.
     */
    private List<NewsBean> newsBeans = new ArrayList<>();
    private ClintDB clintDB;
    /**
     * currentPage is the page last asked for; count_page stays -1 until an answer arrives, and
     * load-more is refused while it does.
     */
    private int currentPage = 1, count_page = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_news, container, false);
        initBasicData();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows when the screen returns, so an item marked read in NewsDetailActivity loses
        // its unread label.
        if (incrementAdapter != null) incrementAdapter.notifyAllDataSetChanged();
    }

    private void initBasicData() {
        // Paired with unregister in onDestroy; a recreated view finds it already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        clintDB = new ClintDB(getActivity());
        // Type 0 means notice type "01" and the message table; any other value means "02" and the
        // news table.
        type = getArguments().getInt("type");
        loadView = contentView.findViewById(R.id.show_load);
        bgView = (ImageView) contentView.findViewById(R.id.show_img);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Every section reports the whole list as its row count.
                return newsBeans.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.news_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                NewsBean newsBean = newsBeans.get(indexPath.getRow());
                if (!newsBean.isRead()) {
                    // Rows are recycled, so the label is also cleared for read items rather than
                    // left from an earlier row.
                    holder.setText(R.id.show_state, "未读");
                } else holder.setText(R.id.show_state, "");

                holder.setText(R.id.show_title, newsBean.getTitle())
                        .setText(R.id.show_mess, newsBean.getContents_text())
                        .setText(R.id.show_time, TimeUtil.format("yyyy-MM-dd HH:mm",newsBean.getCreated_at()));
            }
        });
        //跳转内容详情
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                NewsDetailActivity.actionStart(getActivity(), newsBeans.get(indexPath.getRow()));
            }
        });
        recyclerView.setAdapter(incrementAdapter);
        RefreshLayout refreshLayout = (RefreshLayout) contentView.findViewById(R.id.show_refresh);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Only asks for more once an answer has set count_page and more pages remain: with
                // count_page 3 and currentPage 3 the footer just closes.
                if (count_page != -1 && count_page > currentPage) {
                    currentPage++;
                    // The footer closes after 2000 ms however the request turns out.
                    refreshlayout.finishLoadmore(2000);
                    requestData(true);
                } else refreshlayout.finishLoadmore();
            }
        });
    }

    //请求内容数据
    private void requestData(final boolean increment) {
        // The full-screen loader shows only for a first load; load-more keeps the list in view.
        loadView.setVisibility(increment ? View.GONE : View.VISIBLE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MONTH, -1);

        Map<String, String> param = new HashMap<>();
        // Sends the page set by the caller; load-more has already raised it.
        param.put("page", "" + currentPage);
        param.put("notice_type", type == 0 ? "01" : "02");

        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, NewsBean.class));
        requestHelper.getRequestApi().requestCommon(getString(R.string.slink_data_news_list), param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                loadView.setVisibility(View.GONE);
                // A failed load-more is asked for again by the next one.
                if (increment) currentPage--;
                // Uses the application context for the toast, since this can run after the
                // fragment's activity is gone.
                Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(TopBean topBean) {
                loadView.setVisibility(View.GONE);
                // optInt gives 0 if count_page is missing, which blocks any further load-more.
                count_page = topBean.getResponse().optInt("count_page");
                List<NewsBean> tmpList = new ArrayList<>();
                // Load-more keeps the rows already shown and appends; a first load replaces them.
                if (increment) tmpList.addAll(newsBeans);

                /**判断是否已读*/
                List<NewsBean> incrementList = topBean.getData();
                for (int index = 0; index < incrementList.size(); index++) {
                    NewsBean tmpBean = incrementList.get(index);
                    ClintDBRes.ClintDBTbName name = type == 0 ? ClintDBRes.ClintDBTbName.Tbl_Message : ClintDBRes.ClintDBTbName.Tbl_News;
                    Cursor cursor = clintDB.selectData(name,
                            new String[]{ClintDB.state("mess_id",
                                    ClintDB.ClintDBStateType.StateType_Equal, tmpBean.getId())}, null);
                    // An item with no stored row keeps the read flag it came with; a stored read
                    // value of "1" marks it read.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        tmpBean.setRead(cursor.getString(cursor.getColumnIndex("read")).equals("1"));
                    }
                    // Each cursor is closed inside the loop, so one cursor at most is open at a
                    // time.
                    cursor.close();
                }

                tmpList.addAll(topBean.getData());
                // The background image shows only when the combined list is empty.
                bgView.setVisibility(tmpList.size() != 0 ? View.INVISIBLE : View.VISIBLE);
                // The adapter is told of the emptied list before the refill and notified again
                // after it.
                newsBeans.clear();
                incrementAdapter.notifyAllDataSetChanged();
                newsBeans.addAll(tmpList);
                Log.d(NewsFragment.class.getSimpleName(), "onNext: " + newsBeans.size());
                incrementAdapter.notifyAllDataSetChanged();
            }
        });
    }

    //接收NewsActivity的事件，列表为空时加载数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean bean) {
        boolean canRequest = bean.getFrom().equals(NewsActivity.class.getName());
        canRequest = canRequest && bean.getCla().equals(NewsFragment.class.getName());
        canRequest = canRequest && bean.getType() == type;
        // Loads only for an event sent by NewsActivity, aimed at this class and this type, and
        // only while the list is empty, so repeated events do not reload a filled list.
        canRequest = canRequest && newsBeans.size() == 0;
        if (canRequest) requestData(false);
    }

    @Override
    public void onDestroy() {
        // Matches the register in initBasicData, so a destroyed fragment gets no more events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
