/* Stand-in for SmartRefreshLayout's RefreshLayout (com.scwang.smartrefresh.layout.api): the load-more side of the layout as the app's screens see it; only the members this app calls. */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public interface RefreshLayout {

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    /** Ends the current load-more now; the next end-of-list gesture may load again. */
    RefreshLayout finishLoadmore();

    /** Ends the current load-more after {@code delayed} ms; until then no new load-more starts. */
    RefreshLayout finishLoadmore(int delayed);

    /** Starts one load-more (on the next loop turn, so a listener set just after still gets it). */
    boolean autoLoadmore();
}
