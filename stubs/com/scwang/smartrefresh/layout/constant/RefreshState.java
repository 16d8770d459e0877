// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.constant.RefreshState.
package com.scwang.smartrefresh.layout.constant;

/**
 * Has fewer states than the library's enum, and setState splits header and footer states by this
 * order.
 */
public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish,
    PullUpToLoad, ReleaseToLoad, Loading, LoadFinish
}
