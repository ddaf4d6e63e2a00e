package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout (not served under this package): the layout
 * handed to the refresh and load-more listener.
 */
public interface RefreshLayout {
}
