/*
 * Spinner adapter over a list of ProxyBean. Each row is the platform's simple dropdown TextView
 * showing the bean's value; item ids are the positions.
 */
package com.dorvonix.datacubeper.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonix.datacubeper.bean.ProxyBean;

import java.util.List;

/**
 * 申请类型的下拉列表，显示 value。
 */
public class ProxyAdapter extends BaseAdapter {

    /**
     * The caller's list is kept as given; count and rows read it directly.
     */
    private List<ProxyBean> mList;

    public ProxyAdapter(List<ProxyBean> list) {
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
        // There is no stable id, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and inflation happens only when there is none. The cast
        // to TextView relies on simple_spinner_dropdown_item being a single TextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView).setText(mList.get(position).getValue());
        return convertView;
    }
}
