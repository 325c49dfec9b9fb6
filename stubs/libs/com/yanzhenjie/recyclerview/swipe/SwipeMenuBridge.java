/* Stand-in for SwipeRecyclerView's SwipeMenuBridge (com.yanzhenjie.recyclerview.swipe): which button of which row was tapped, and a way to close that row's menu; only the members this app calls. */
package com.yanzhenjie.recyclerview.swipe;

import android.widget.HorizontalScrollView;

public class SwipeMenuBridge {

    private final int adapterPosition;
    private final int position;
    private final HorizontalScrollView row;

    SwipeMenuBridge(int adapterPosition, int position, HorizontalScrollView row) {
        this.adapterPosition = adapterPosition;
        this.position = position;
        this.row = row;
    }

    /** Position of the row in the adapter the caller set (rows map one to one). */
    public int getAdapterPosition() {
        return adapterPosition;
    }

    /** Index of the tapped button in its menu. */
    public int getPosition() {
        return position;
    }

    public void closeMenu() {
        row.smoothScrollTo(0, 0);
    }
}
