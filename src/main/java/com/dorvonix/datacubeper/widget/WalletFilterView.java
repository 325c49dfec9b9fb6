/*
 * Shows a fixed grid of filter options and reports which one the user taps. The constructor fills
 * a list of six labeled options with the first one marked selected, and hands the list to an
 * IncrementAdapter in a three-column grid. It then wires two callbacks. A tap clears every flag,
 * marks the tapped row, refreshes the grid and passes the row index to WalletFilter.select, while
 * the cancel text calls WalletFilter.cancel. The list is the only state; the display callback
 * reads it and the tap callback changes it.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.RechargeBean;

import java.util.ArrayList;
import java.util.List;

public class WalletFilterView extends ConstraintLayout {
    private RecyclerView recyclerView;
    private TextView cancelText;
    private Context mContext;
    private IncrementAdapter incrementAdapter;
    private WalletFilter walletFilter;


    public WalletFilterView(Context context, WalletFilter walletFilter) {
        super(context);
        this.walletFilter = walletFilter;
        // The option order defines the index passed to select, so index 0 is the first,
        // preselected option; reordering the list changes what callers receive.
        List<RechargeBean> options = new ArrayList<>();
        options.add(new RechargeBean("全部", true));
        options.add(new RechargeBean("激活奖励", false));
        options.add(new RechargeBean("账户充值", false));
        options.add(new RechargeBean("提现", false));
        options.add(new RechargeBean("卡·测评", false));
        options.add(new RechargeBean("其他查询", false));
        // rechargeBeans is declared further down, but instance field initializers run right after
        // super(context), so the list already exists here.
        rechargeBeans.clear();
        rechargeBeans.addAll(options);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.wallet_filter_layout, this, true);
        cancelText = findViewById(R.id.show_cancel);
        recyclerView = findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return rechargeBeans.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.wallet_filter_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                // The selected flag drives both the item's selected state and its text color,
                // white versus #666666; the label is held in the bean's money field.
                RechargeBean tmpBean = rechargeBeans.get(indexPath.getRow());
                holder.getView(R.id.show_content).setSelected(tmpBean.isSelect());
                holder.setText(R.id.show_title, rechargeBeans.get(indexPath.getRow()).getMoney());
                ((TextView) holder.getView(R.id.show_title)).setTextColor(tmpBean.isSelect() ? Color.WHITE : Color.parseColor("#666666"));
            }
        });
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                // Clearing every flag before setting one keeps exactly one option selected.
                int i = 0;
                while (i < rechargeBeans.size()) {
                    rechargeBeans.get(i).setSelect(false);
                    i++;
                }
                rechargeBeans.get(indexPath.getRow()).setSelect(true);
                incrementAdapter.notifyAllDataSetChanged();
                // The callback may be null; taps then still update the grid but nothing is
                // reported.
                if (walletFilter != null) {
                    walletFilter.select(indexPath.getRow());
                }
            }
        });
        recyclerView.setAdapter(incrementAdapter);
        incrementAdapter.notifyAllDataSetChanged();
        cancelText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (walletFilter != null) {
                    walletFilter.cancel();
                }
            }
        });
    }

    private List<RechargeBean> rechargeBeans = new ArrayList<>();


    public interface WalletFilter {
        void select(int index);

        void cancel();
    }
}
