/*
 * Supplies SmartSwipeRefresh with a header built from the view_loading layout. The init, drag,
 * progress, reset and loading callbacks are all empty, so the only change the header makes is
 * hiding its loading view once a refresh finishes.
 */
package com.pelralia.ns.wediget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.billy.android.swipe.SmartSwipeRefresh
import com.pelralia.ns.R

//自定义刷新样式
class AppHeader(val context: Context) : SmartSwipeRefresh.SmartSwipeRefreshHeader {
    // Inflated once so that onFinish acts on the view that is actually shown
    private val headerView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.view_loading, null, false)
    }

    override fun onInit(horizontal: Boolean) {}
    override fun getView(): View {
        return headerView
    }

    override fun onProgress(dragging: Boolean, progress: Float) {}

    override fun onReset() {
    }


    override fun onStartDragging() {
    }

    override fun onDataLoading() {
    }

    /**
     * The success flag is ignored, so failed and successful refreshes look the same; 500 is handed
     * back to SmartSwipeRefresh as the finish time.
     */
    override fun onFinish(success: Boolean): Long {
        headerView.findViewById<View>(R.id.loading).visibility = View.INVISIBLE
        val delay = 500
        return delay.toLong()
    }

}
