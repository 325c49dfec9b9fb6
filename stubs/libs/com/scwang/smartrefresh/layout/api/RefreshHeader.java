/* Stand-in for SmartRefreshLayout's RefreshHeader (com.scwang.smartrefresh.layout.api): the type of a pull-down header; only what this app uses. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
