/*
 * Shows one paged news feed whose kind comes from the fragment's "type" argument, fetched from the
 * server page by page into a list that feeds a quick adapter. The first page is requested when the
 * view is built, and each later page when the adapter asks for more. Answers are parsed on the
 * main thread and appended to the same list the adapter holds. The next page number moves on only
 * after a page arrives. Image loading is paused while the list scrolls and resumed once it stops.
 * Tapping a row opens its link in a web screen.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.Information;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.WebUrlActivity;
import com.dorvonix.datacubeper.utils.RemindUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InformationFragment extends Fragment {

    private static final String TAG = "test_news";

    public static final int TYOE_TODAY_RECOMMEND = 1;
    public static final int TYOE_NEW = 2;
    public static final int TYOE_TODAY_SELECT = 3;


    private RecyclerView mRecyclerView;
    private InnerRecyclerViewAdapter mRecyclerViewAdapter;
    private List<Information> mInformationList;
    /**
     * Page number to ask for next; it starts at 1 and is raised only in onNext, so a failed
     * request asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * Total page count taken from the latest successful answer; it decides when load-more ends.
     */
    private int allPage;
    private int type;
    /**
     * True while Glide is paused by a drag or fling, so that only a scroll that paused it resumes
     * it.
     */
    private boolean isScrolling;
    private ImageView ivNoData;
    /**
     * The request under way, dropped in onDestroy so that no answer reaches a destroyed screen.
     */
    private Subscription subscription;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ivNoData = (ImageView) view.findViewById(R.id.iv_no_data);
        // The fragment must be created with arguments holding "type", which is sent as news_type
        // with every request.
        type = getArguments().getInt("type");

        // This list instance is shared with the adapter, so rows appear by adding to it and
        // notifying, never by replacing it.
        mInformationList = new ArrayList<>();

        //创建adapter
        mRecyclerViewAdapter = new InnerRecyclerViewAdapter(R.layout.layout_information_item_view, mInformationList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mRecyclerViewAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerViewAdapter.disableLoadMoreIfNotFullPage();

        //绑定adapter点击监听
        mRecyclerViewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the shared list, and the row's title and full URL are
                // passed on.
                WebUrlActivity.actionStart(getActivity(), mInformationList.get(position).getNewsTitle(), mInformationList.get(position).getNewsUrl());
            }
        });

        //加载更多设置监听
        mRecyclerViewAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for currentPage, which already points one past the last page loaded.
                requestNews(currentPage);
            }
        }, mRecyclerView);

        //recyclerView滚动时候暂停加载图片
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //回复加载图片
                        if (isScrolling) {
                            // Resumes only if this listener paused the requests, so an idle event
                            // with no scroll before it does nothing.
                            Glide.with(InformationFragment.this).resumeRequests();
                        }
                        isScrolling = false;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        isScrolling = true;
                        // Both dragging and settling pause image requests, so covers are not
                        // fetched for rows that are only flying past.
                        Glide.with(InformationFragment.this).pauseRequests();
                        break;
                }
            }
        });

        initData();
        return view;
    }

    private void initData() {
        requestNews(currentPage);


    }

    private void requestNews(int page) {
        // A progress HUD is shown for each request and dismissed in both onError and onNext.
        RemindUtil.remindHUD(getActivity());

        Map<String, String> param = new HashMap<>();
        param.put("user_id", BaseApplication.getUser_id());
        param.put("news_type", String.valueOf(type));//1-今日推荐 2-最新资讯
        param.put("page", String.valueOf(page));


        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // The network call runs on an io thread and its answer is handled on the main thread,
        // where the views may be touched. Each call replaces the stored subscription, so onDestroy
        // drops the newest request.
        subscription = requestHelper.getRequestApi().requestInformation(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        // A failed load-more keeps the loaded pages and offers a retry; with
                        // nothing loaded the placeholder shows.
                        mRecyclerViewAdapter.loadMoreFail();
                        if (mInformationList.isEmpty()) {
                            ivNoData.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                        Toast.makeText(getActivity(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        // Only code 1 is parsed; any other code hides the list and shows the
                        // placeholder, whatever is already loaded.
                        if (topBean.getCode() == 1) {
                            Log.e(TAG, "onNext: " + topBean.getResponse().toString());
                            JSONObject response = topBean.getResponse();
                            try {
                                JSONObject respData = response.getJSONObject("respData");
                                // count_page is read again with each page, so a server that
                                // changes its total is followed.
                                allPage = respData.getInt("count_page");
                                JSONArray newsList = respData.getJSONArray("news_list");
                                List<Information> list = new ArrayList<>();
                                for (int i = 0; i < newsList.length(); i++) {
                                    JSONObject jsonObject = newsList.getJSONObject(i);
                                    String newsId = jsonObject.getString("news_id");
                                    String newsTitle = jsonObject.getString("news_title");
                                    String newsImg = jsonObject.getString("news_cover_picture");
                                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                                    // The publish time is given in seconds; it is multiplied by
                                    // 1000L as a long to get the milliseconds Date expects, with
                                    // no int overflow.
                                    Date date = new Date(jsonObject.getLong("news_publish_time") * 1000L);
                                    String newsTime = sf.format(date);
                                    String newsUrl = jsonObject.getString("news_url");
                                    // Cover image and link come as paths and are joined onto the
                                    // request base URI to form full addresses.
                                    Information information = new Information(newsId, newsTitle, RequestHelper.gainBaseUri() + newsImg, newsTime, RequestHelper.gainBaseUri() + newsUrl);
                                    list.add(information);
                                }

                                mInformationList.addAll(list);
                                // With count_page 3, pages 1 and 2 each move currentPage on and
                                // keep load-more open; after page 3, 3 >= 3 ends it. A count of 0
                                // ends it at once.
                                if (currentPage >= allPage) {
                                    mRecyclerViewAdapter.loadMoreEnd();
                                } else {
                                    currentPage++;
                                    mRecyclerViewAdapter.loadMoreComplete();
                                }
                                // notifyDataSetChanged redraws every row, the new ones included.
                                mRecyclerViewAdapter.notifyDataSetChanged();
                                if (mInformationList.size() > 0) {
                                    ivNoData.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    ivNoData.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                // A malformed answer is only logged; the list keeps the pages it
                                // had.
                                Log.e(TAG, "onNext: " + e.toString());
                            }


                        } else {

                            ivNoData.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    @Override
    public void onDestroy() {
        if (subscription != null) {
            // Drops the pending answer so its callbacks do not touch views of a destroyed
            // fragment.
            subscription.unsubscribe();
        }
        super.onDestroy();
    }


    private class InnerRecyclerViewAdapter extends BaseQuickAdapter<Information, BaseViewHolder> {

        public InnerRecyclerViewAdapter(int layoutResId, @Nullable List<Information> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Information item) {
            // Glide is bound to the fragment, so its loads stop with it and obey the pause and
            // resume above.
            Glide.with(InformationFragment.this).load(item.getNewsPicture()).into((ImageView) helper.getView(R.id.image_view_pic));
            helper.setText(R.id.text_view_title, item.getNewsTitle());
            helper.setText(R.id.text_view_time, item.getNewsTime());
        }
    }


}
