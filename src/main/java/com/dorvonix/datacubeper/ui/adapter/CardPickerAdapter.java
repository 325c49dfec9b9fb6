/*
 * Binds a list of CardBean to picker rows that show the card number and the bank name. Each
 * position's row view is inflated once and kept in rowViews, so later calls to getView only set
 * the two text fields again.
 */
package com.dorvonix.datacubeper.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardPickerAdapter extends BaseAdapter {

    private List<CardBean> mList;
    /**
     * Maps each position to the row inflated for it. The convertView passed to getView is not
     * used, so the map holds one view for every position that has been shown.
     */
    private Map<Integer, View> rowViews = new HashMap<>();

    public CardPickerAdapter(List<CardBean> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id only matches the same card while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardBean item = mList.get(position);

        View contentView = rowViews.get(position);
        if (contentView == null) {
            contentView = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.simple_select_layout, null);
            rowViews.put(position, contentView);
        }
        TextView showTitle = (TextView) contentView.findViewById(R.id.show_title);
        TextView showBank = (TextView) contentView.findViewById(R.id.show_bank);

        showTitle.setText(item.getBankcard_num());
        showBank.setText(item.getBankcard_name());

        return contentView;
    }

}
