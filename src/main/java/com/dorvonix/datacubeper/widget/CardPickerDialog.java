/*
 * Shows the cards in a styled dialog and lets the user pick one, marking the chosen card through
 * each CardBean's unfolded flag. onCreate inflates the layout and wires up the row adapter, the
 * row-tap handler and two buttons. The tap handler moves the flag and selectIndex together, so
 * getSelectBean returns the card last tapped. Either button dismisses the dialog before calling
 * the DialogDealInterface, so a caller can read getSelectBean inside sure.
 */
package com.dorvonix.datacubeper.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;

import java.util.List;

public class CardPickerDialog extends Dialog {

    /**
     * Held by reference and not copied, so setting unfolded here changes the caller's beans too.
     */
    private List<CardBean> list;
    private Context context;
    private DialogDealInterface dealInterface;
    private IncrementAdapter incrementAdapter;
    /**
     * Row of the one card whose unfolded flag is true; the tap handler keeps it in step with the
     * flags.
     */
    private int selectIndex;

    public CardPickerDialog(@NonNull Context context, List<CardBean> list,
                            DialogDealInterface dealInterface) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.dealInterface = dealInterface;
        this.list = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_picker_dialog_layout);
        initBasicData();
    }

    private void initBasicData() {
        // The list must hold at least one card, because get(0) throws on an empty list. The first
        // card always starts selected, and a flag left by an earlier picker on the list is cleared.
        for (CardBean cardBean : list) {
            cardBean.setUnfolded(false);
        }
        list.get(0).setUnfolded(true);
        selectIndex = 0;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Returns the whole list size whatever section is asked, so each row index is also
                // a list position.
                return list.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.card_picker_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                CardBean cardBean = list.get(indexPath.getRow());
                // Show only the last four digits of the card number
                String lastString = cardBean.getBankcard_num().length() > 4 ? cardBean.getBankcard_num().substring
                        (cardBean.getBankcard_num().length() - 4) : cardBean.getBankcard_num();
                // The name is followed by the digits in full-width parentheses; for example, a
                // card whose number ends in 1234 shows as name（1234）.
                holder.setText(R.id.show_name, cardBean.getBankcard_name() + "（" + lastString + "）");
                // The label and the check mark both take their selected state from unfolded, so
                // they always light up together.
                holder.getView(R.id.show_name).setSelected(cardBean.isUnfolded());
                holder.getView(R.id.show_select).setSelected(cardBean.isUnfolded());
            }
        });
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                // The old row is cleared before the new one is set, so tapping the row that is
                // already selected leaves it selected.
                list.get(selectIndex).setUnfolded(false);
                list.get(indexPath.getRow()).setUnfolded(true);
                selectIndex = indexPath.getRow();
                incrementAdapter.notifyAllDataSetChanged();
            }
        });
        recyclerView.setAdapter(incrementAdapter);
        incrementAdapter.notifyAllDataSetChanged();

        findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Runs dismiss and then the callback; getSelectBean still works afterwards because
                // the list and index stay in fields.
                dismiss();
                dealInterface.sure(CardPickerDialog.this);
            }
        });
        findViewById(R.id.show_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismiss();
                dealInterface.cancel(CardPickerDialog.this);
            }
        });

    }

    /**
     * Returns the card at selectIndex; before onCreate has run, this is the card at index 0,
     * because an int field starts at 0.
     */
    public CardBean getSelectBean() {
        return list.get(selectIndex);
    }

}
