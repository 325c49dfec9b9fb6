/*
 * Shows a paged list of trade records of one kind, taken from the "type" argument, in a
 * RecyclerView with load-more paging. onCreateView builds the list and asks for page 1, and the
 * adapter's load-more listener asks for each later page through the same loadData. An answer with
 * code 1 is parsed into the list that the adapter shares, with page 1 first clearing it, and its
 * count_page sets how many pages exist. mPage only advances while pages remain. updateData then
 * refreshes the rows and shows the no-data image whenever the list is empty, and tapping a row
 * opens a detail screen for that record.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.content.Intent;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.bean.TradeRecordBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.TradeDetailActivity;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.widget.TradeRecordItemView;

import java.io.Serializable;
import java.util.ArrayList;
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

/**
 * 交易记录
 */

public class TradingRecordsFragment extends Fragment {
    /**
     * Record kind keys; whatever the "type" argument holds is sent to the server as pdType by
     * loadData.
     */
    public static final String TOP_UP = "recharge";
    public static final String WITHDRAWAL = "withdraw";
    /** 返润提现 */
    public static final String WITHDRAW_FENRUN = "withdraw_fenruns";
    /** 全部 */
    public static final String ALL = "all";

    public static final String HLB_WITHDRAW_FENRUNS_POS = "hlb_withdraw_fenruns_pos";
    public static final String HLB_WITHDRAW_COMMISSION = "hlb_withdraw_commission";

    private RecyclerView mRecyclerView;
    private ImageView mImageViewNoData;

    /**
     * Read once in onCreateView and sent as pdType with every page request.
     */
    private String mType;
    /**
     * The adapter is built over this same list object, so parsingJson's clears and adds appear
     * once notifyDataSetChanged runs, and row clicks index into it by adapter position.
     */
    private List<TradeRecordBean> mTradeRecordBeanList;
    private InnerRecyclerViewAdapter mRecyclerViewAdapter;

    /**
     * Next page to request, counting from 1; raised only after a code-1 answer while pages remain,
     * so a failed request asks for the same page again.
     */
    private int mPage = 1;
    /**
     * Taken from count_page of the latest answer; starting at 1 lets the first answer alone decide
     * whether more pages exist.
     */
    private int mSumPage = 1;
    /**
     * The request under way, dropped in onDestroy so that no answer reaches a destroyed screen.
     */
    private Subscription mSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trading_records, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mImageViewNoData = (ImageView) view.findViewById(R.id.image_view_no_data);

        // Needs an arguments Bundle; if none was set, getArguments returns null and this line
        // throws.
        mType = getArguments().getString("type");
        mTradeRecordBeanList = new ArrayList<>();

        // The adapter must exist before loadData, since the request's callbacks call into
        // mRecyclerViewAdapter.
        initRecyclerView();
        loadData();

        return view;
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        mRecyclerViewAdapter = new InnerRecyclerViewAdapter(R.layout.layout_trade_record_list_item, mTradeRecordBeanList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        // Fires when the list is scrolled to its end and fetches page mPage with the same request
        // as the first load.
        mRecyclerViewAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData();
            }
        }, mRecyclerView);

        mRecyclerViewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), TradeDetailActivity.class);
                // The cast throws ClassCastException at run time unless TradeRecordBean implements
                // Serializable.
                intent.putExtra("bean", (Serializable) mTradeRecordBeanList.get(position));
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        // The progress HUD is dismissed in both onError and onNext, so every request closes it.
        RemindUtil.remindHUD(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("pdType", mType);
        params.put("pageSize", "20");
        params.put("page", "" + mPage);
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // The request runs on the IO scheduler and its callbacks on the main thread, which lets
        // them touch views.
        mSubscription = helper.getRequestApi().requestTradingRecords(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    // mPage is left unchanged, so the next load-more retries the same page;
                    // updateData still runs so the empty image reflects the list.
                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        updateData();
                        mRecyclerViewAdapter.loadMoreFail();
                        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        Log.e("2018" , "j交易记录-->" + topBean.getResponse().toString());
                        // Any other code skips both parsing and paging, leaving the list and mPage
                        // as they were; updateData still runs.
                        if (topBean.getCode() == 1) {
                            // Page 1 clears the list so a first load replaces old rows instead of
                            // appending to them.
                            parsingJson(topBean.getResponse(), mPage == 1);
                            // With count_page 3, pages 1 and 2 each raise mPage and mark loading
                            // complete; after page 3, mPage 3 >= 3 and load-more ends.
                            if (mPage >= mSumPage) {
                                mRecyclerViewAdapter.loadMoreEnd();
                            }else {
                                mPage++;
                                mRecyclerViewAdapter.loadMoreComplete();
                            }
                        }
                        updateData();
                    }
                });
    }

    @Override
    public void onDestroy() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Must run on the main thread; shows the no-data image only when the list holds no records.
     */
    private void updateData() {
        mRecyclerViewAdapter.notifyDataSetChanged();
        if (mTradeRecordBeanList.size() > 0) {
            mImageViewNoData.setVisibility(View.GONE);
        }else {
            mImageViewNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends without clearing the list.
     */
    private void parsingJson(JSONObject jsonObject) {
        parsingJson(jsonObject, false);
    }

    /**
     * The clear happens before parsing, so even a malformed page-1 answer empties the list. A
     * JSONException stops the loop at the bad entry, keeping the beans already added; a missing
     * count_page adds nothing and leaves mSumPage as it was.
     */
    private void parsingJson(JSONObject jsonObject, boolean isClear) {
        if (isClear) {
            mTradeRecordBeanList.clear();
        }
        try {
            mSumPage = jsonObject.getInt("count_page");
            JSONArray tradeBeanArray = jsonObject.getJSONArray("respData");
            // Every field is read with getString, which throws when a key is missing, so each
            // entry needs all eleven keys.
            for (int i = 0; i < tradeBeanArray.length(); i++) {
                TradeRecordBean bean = new TradeRecordBean();
                JSONObject object = tradeBeanArray.getJSONObject(i);
                bean.setAmount(object.getString("amount"));
                bean.setId(object.getString("id"));
                bean.setAdd_time_text(object.getString("add_time_text"));
                bean.setAdd_time(object.getString("add_time"));
                bean.setPayment_state(object.getString("payment_state"));
                bean.setPoundage(object.getString("poundage"));
                bean.setSubject(object.getString("subject"));
                bean.setPayment_state_text(object.getString("payment_state_text"));
                bean.setRemarks(object.getString("remarks"));
                bean.setUser_id(object.getString("user_id"));
                bean.setPd_sn(object.getString("pd_sn"));

                mTradeRecordBeanList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each row by passing its record to the TradeRecordItemView found in the row layout.
     */
    private class InnerRecyclerViewAdapter extends BaseQuickAdapter<TradeRecordBean, BaseViewHolder> {

        public InnerRecyclerViewAdapter(int layoutResId, @Nullable List<TradeRecordBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TradeRecordBean item) {
            ((TradeRecordItemView)helper.getView(R.id.trade_record_view)).setData(item);
        }
    }

}
