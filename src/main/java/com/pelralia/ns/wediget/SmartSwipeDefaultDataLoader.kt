/*
 * Adapts a lambda into a refresh data loader: pull-to-refresh calls it with the widget, while
 * load-more does nothing.
 */
package com.pelralia.ns.wediget

import com.billy.android.swipe.SmartSwipeRefresh

fun smartSwipeDefaultDataLoader(refresh: (ssr: SmartSwipeRefresh) -> Unit) = object : SmartSwipeRefresh.SmartSwipeRefreshDataLoader {
    override fun onRefresh(ssr: SmartSwipeRefresh) {
        refresh(ssr)
    }

    override fun onLoadMore(ssr: SmartSwipeRefresh) {

    }
}
