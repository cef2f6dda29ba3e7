/*
 * Ends pull-to-refresh and load-more on a SmartRefreshLayout in one call, and marks whether more
 * pages remain.
 */
package com.dratetix.base.extends_

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

fun SmartRefreshLayout.stopRefresh(refreshSuccess: Boolean, hasMoreData: Boolean = true) {
    // finishRefresh is only called while a refresh is actually running.
    if (state == RefreshState.Refreshing) {
        finishRefresh(refreshSuccess)
    }
    if (hasMoreData) {
        // setNoMoreData(false) turns load-more back on after an earlier no-more-data end.
        finishLoadMore().setNoMoreData(false)
    } else {
        finishLoadMoreWithNoMoreData()
    }
}
