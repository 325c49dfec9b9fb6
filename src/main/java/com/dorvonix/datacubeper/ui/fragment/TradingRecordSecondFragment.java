/*
 * Requests the wallet trading records in a single call and reports the result with a toast,
 * showing a progress HUD while the call runs. onCreateView finds the list and no-data views and
 * starts loadData. The call runs on the io scheduler with its callbacks on the main thread, and
 * both onNext and onError close the HUD. The subscription is kept so onDestroy can cancel a
 * pending call.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TradingRecordSecondFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private ImageView mImageViewNoData;
    /**
     * The request under way, dropped in onDestroy so that no answer reaches a destroyed screen.
     */
    private Subscription mSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trading_record_second, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mImageViewNoData = view.findViewById(R.id.image_view_no_data);

        loadData();
        return view;
    }

    private void loadData() {
        // RemindUtil.dismiss in onNext or onError closes this HUD.
        RemindUtil.remindHUD(getActivity());
        Map<String, String> params = new HashMap<>();
        // Empty begin and end times together with check_type wallet are the only parameters sent.
        params.put("begin_time", "");
        params.put("end_time", "");
        params.put("check_type", "wallet");
        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        mSubscription = requestHelper.getRequestApi().requestTradingRecordsAll(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                RemindUtil.dismiss();
                // Throwable.toString gives the exception's class name followed by its message, and
                // that text is what the toast shows.
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNext(TopBean topBean) {
                RemindUtil.dismiss();
                Log.e("2018", "result->" + topBean.getResponse());
                // The server's message is shown whatever the code is.
                Toast.makeText(getActivity(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                if (topBean.getCode() == 1) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // mSubscription is set only by loadData, so the null check covers a fragment destroyed
        // without onCreateView having run.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Each entity's item type selects one of the layouts registered in the constructor.
     */
    private class InnerRecyclerViewSecondAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        public InnerRecyclerViewSecondAdapter(List<MultiItemEntity> data) {
            super(data);
            // 1001: month header, 1002: record item
            addItemType(1001, R.layout.layout_trade_records_second_header_item_view);
            addItemType(1002, R.layout.layout_trade_record_list_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        }
    }

}
