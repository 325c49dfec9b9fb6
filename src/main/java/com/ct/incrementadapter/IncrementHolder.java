package com.ct.incrementadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder that looks views up by id once and keeps them.
 */
public class IncrementHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public IncrementHolder(View itemView) {
        super(itemView);
    }

    /**
     * Returns null when the row has no view with that id.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return view;
    }

    public IncrementHolder setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public IncrementHolder setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
        return this;
    }
}
