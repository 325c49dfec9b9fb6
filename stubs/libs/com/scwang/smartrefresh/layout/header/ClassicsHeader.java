/* Stand-in for SmartRefreshLayout's ClassicsHeader (com.scwang.smartrefresh.layout.header): the header the app hands to setRefreshHeader; only the constructor this app calls. */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * The stand-in layout draws its pull-down state with SwipeRefreshLayout's own spinner, so this
 * header carries nothing to draw; it only marks the header the screen asked for.
 */
public class ClassicsHeader implements RefreshHeader {
    public ClassicsHeader(Context context) {
    }
}
