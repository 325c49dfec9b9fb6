/*
 * Lists the current card's installment records in two sections, one built from "fenqi_list" and
 * one from "kadai_list", loading them only when an EventBus event asks for it. onCreateView wires
 * adapter callbacks that all read stageBeanData by section and row. onAcceptEvent decides whether
 * to call requestData. requestData's converter turns the JSON reply into sections filtered by the
 * card id, and onNext swaps them in on the main thread and refreshes the adapter. The EventBus
 * registration and the pending request are both released in onDestroy.
 */
package com.dorvonix.datacubeper.ui.fragment;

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
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.StageBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.CommonConverterFactory;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.RequestJsonInterface;
import com.dorvonix.datacubeper.ui.activity.BillActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BillDetailFragment extends Fragment {

    private View contentView;

    /**
     * Bill type this instance serves, taken from the "type" argument; incoming events are matched
     * against it.
     */
    private BillActivity.BillType type;

    private View loadView;

    /**
     * Outer data holds one entry per section (two after a successful load); each inner TopBean
     * carries the header text as its message and the rows as its data. Replaced as a whole by
     * onNext.
     */
    private TopBean<TopBean<StageBean>> stageBeanData = new TopBean<>();
    private IncrementAdapter incrementAdapter;

    /**
     * True until the first reply or error arrives; events without the "every" flag trigger a load
     * only while it is still true.
     */
    private Boolean firstRefresh = true;

    /**
     * Holds the running request so onDestroy can cancel it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public BillDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_bill_detail, container, false);
        initBasicData();

        return contentView;
    }

    private void initBasicData() {
        // Registration happens here, once even when the view is recreated, and is undone in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The creator must pass arguments with an int under "type"; getArguments() returns null
        // when none were set, and this line would then throw.
        type = BillActivity.BillType.valueOf(getArguments().getInt("type"));
        loadView = contentView.findViewById(R.id.show_load);


        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Row count of a section is the size of that section's inner list.
                return stageBeanData.getData().get(section).getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.bill_detail_recycler_item;
            }

            @Override
            public void willDisplayItem(final IndexPath indexPath, IncrementHolder holder) {
                final StageBean bean = stageBeanData.getData().get(indexPath.getSection()).getData().get(indexPath.getRow());
                View fullView = holder.itemView.findViewById(R.id.show_full);
                // The unfolded flag lives on the bean, not the holder, so a recycled holder shows
                // each row's own state.
                if (bean.isUnfolded()) {
                    fullView.setVisibility(View.VISIBLE);
                } else {
                    fullView.setVisibility(View.GONE);
                }
                // Remaining terms are total minus terms_ed, e.g. total "12" and terms_ed "4" give
                // "8/12". Both strings must parse as integers, or parseInt throws.
                String alreadyStage = (Integer.parseInt(bean.getTerms_total()) - Integer.parseInt(bean.getTerms_ed())) + "";
                holder.setText(R.id.show_year, TimeUtil.format("yyyy", bean.getCreated_at()))
                        .setText(R.id.show_day, TimeUtil.format("MM-dd", bean.getCreated_at()))
                        .setText(R.id.show_mess, alreadyStage + "/" + bean.getTerms_total() + "期")
                        .setText(R.id.show_state, bean.getIsfinished().equals("1") ? "分期中" : "已结束")
                        .setText(R.id.show_money, bean.getTerms_money_total())
                        .setText(R.id.show_base, bean.getTerms_money())
                        .setText(R.id.show_server, bean.getHandlingfee());

                // Section 0 is the fenqi section because requestData adds it first, so it shows
                // the fee type; the kadai section shows the remarks instead.
                if (indexPath.getSection() == 0) {
                    holder.setText(R.id.show_other, "收费类型")
                            .setText(R.id.show_type, bean.getIsOnepay().equals("1") ? "每期手续费" : "一次性手续费");
                } else {
                    holder.setText(R.id.show_other, "备注")
                            .setText(R.id.show_type, bean.getRemarks());
                }

                // A new listener is set on every bind, so it always captures the indexPath of the
                // row currently shown in this holder.
                holder.itemView.findViewById(R.id.show_cover).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // The bean is looked up again and toggled, then the whole adapter is
                        // refreshed so the row re-binds with its new visibility.
                        StageBean selectBean = stageBeanData.getData().get(indexPath.getSection()).getData().get(indexPath.getRow());
                        selectBean.setUnfolded(!selectBean.isUnfolded());
                        incrementAdapter.notifyAllDataSetChanged();
                    }
                });
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                // Section count comes straight from the outer list, so it is two after any
                // successful load.
                return stageBeanData.getData().size();
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return R.layout.bill_detail_recycler_head;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {
                ((TextView) holder.itemView.findViewById(R.id.show_title)).setText(stageBeanData.getData().get(section).getMessage());
            }
        });
        recyclerView.setAdapter(incrementAdapter);
    }

    private void requestData() {
        // The converter maps the raw JSON reply to a TopBean before the observer receives it.
        RequestHelper helper = new RequestHelper(new CommonConverterFactory(new RequestJsonInterface() {
            @Override
            public Object deal(JSONObject jsonObject) {
                TopBean<TopBean<StageBean>> tmpBean = new TopBean<>();
                // Both "0000" and "0003" count as success (code 1). Any other respCode gives code
                // 0 with no data, and onNext then leaves the shown rows untouched.
                if (!jsonObject.optString("respCode").equals("0000") && !jsonObject.optString("respCode").equals("0003")) {
                    tmpBean.setCode(0);
                } else {
                    tmpBean.setCode(1);
                    List<TopBean<StageBean>> tmpList = new ArrayList<>();
                    JSONArray fenqiArray;
                    // A missing or JSON-null list becomes an empty array, so the loop runs zero
                    // times and the section still appears with a count of 0.
                    if (jsonObject.isNull("fenqi_list")) {
                        fenqiArray = new JSONArray();
                    } else {
                        fenqiArray = jsonObject.optJSONArray("fenqi_list");
                    }

                    JSONArray kadaiArray;
                    if (jsonObject.isNull("kadai_list")) {
                        kadaiArray = new JSONArray();
                    } else {
                        kadaiArray = jsonObject.optJSONArray("kadai_list");
                    }

                    // Keep only the entries that belong to the current card
                    List<StageBean> fenqiBeanList = new ArrayList<>();
                    // An entry is kept only when its card id field equals the current card's id;
                    // all other entries are dropped.
                    for (int i = 0; i < fenqiArray.length(); i++) {
                        if (fenqiArray.optJSONObject(i).optString("fq_userbankcard_id").equals(DataUtil.getCardBean().getId())) {
                            fenqiBeanList.add(new StageBean(fenqiArray.optJSONObject(i), BillStageType.BillStageTypeFenqi));
                        }
                    }
                    // The format string receives the number of kept entries, e.g. 3 matching
                    // entries give a header built with 3.
                    tmpList.add(new TopBean<>(1, String.format(getString(R.string.fenqi_format), fenqiBeanList.size()), fenqiBeanList));

                    List<StageBean> kadaiBeanList = new ArrayList<>();

                    for (int i = 0; i < kadaiArray.length(); i++) {
                        if (kadaiArray.optJSONObject(i).optString("kd_userbankcard_id").equals(DataUtil.getCardBean().getId())) {
                            kadaiBeanList.add(new StageBean(kadaiArray.optJSONObject(i), BillStageType.BillStageTypeKaDai));
                        }
                    }
                    tmpList.add(new TopBean<>(1, String.format(getString(R.string.kadai_format), kadaiBeanList.size()), kadaiBeanList));

                    tmpBean.setData(tmpList);
                }


                // The message is set on both branches, so the toast in onNext always shows
                // respDesc.
                tmpBean.setMessage(jsonObject.optString("respDesc"));
                return tmpBean;
            }
        }));
        // The call runs on the io scheduler and delivers on the main thread, so the callbacks can
        // touch views and the adapter.
        subscriptions.add(helper.getRequestApi().requestCard(DataUtil.getCardBean().getId(), getString(R.string.slink_data_fenqi))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // An error also clears firstRefresh, so later events without "every" will
                        // not retry the load.
                        loadView.setVisibility(View.GONE);
                        firstRefresh = false;
                        Toast.makeText(getActivity(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(TopBean topBean) {
                        loadView.setVisibility(View.GONE);
                        // The data set is replaced only by a successful reply; a failed one keeps
                        // the rows shown.
                        firstRefresh = false;
                        if (topBean.getCode() == 1) {
                            stageBeanData = topBean;
                            incrementAdapter.notifyAllDataSetChanged();
                        }
                        // The toast appears whether or not the reply carried data.
                        Toast.makeText(getActivity(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }


    @Override
    public void onDestroy() {
        // Matches the registration in initBasicData, so events stop arriving once the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
        // A reply still on its way no longer reaches the fragment.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean bean) {
        // The event's int type goes through the same valueOf as the argument, so the two compare
        // as enum values.
        BillActivity.BillType refreshType = BillActivity.BillType.valueOf(bean.getType());
        // Reload when the event targets this fragment: always if "every" is set, otherwise only the first time
        Boolean refresh = type == refreshType
                && bean.getCla().equals(BillDetailFragment.class.getSimpleName())
                && (bean.isEvery() || (!bean.isEvery() && firstRefresh));
        // Example: an event with every=false that arrives after the first reply finds firstRefresh
        // false, so no request is made.
        if (refresh) {
            requestData();
        }

    }

    /**
     * Tags each StageBean with the list it was parsed from.
     */
    public enum BillStageType {
        BillStageTypeFenqi,
        BillStageTypeKaDai
    }


}
