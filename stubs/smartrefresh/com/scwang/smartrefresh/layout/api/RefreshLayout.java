// Stand-in for the SmartRefreshLayout library (not served): what a listener is handed.
package com.scwang.smartrefresh.layout.api;

/**
 * Declares only two of the many methods on the library's RefreshLayout interface.
 */
public interface RefreshLayout {
    void finishRefresh();

    void finishLoadmore(int delayed, boolean success, boolean noMoreData);
}
