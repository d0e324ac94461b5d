// Stand-in for com.billy.android.swipe (the SmartSwipe library), which no package registry serves.
// Only the members this app calls, written from its callers: pull-to-refresh (and pull-to-load-more)
// around one content view, calling the data loader and showing a header while loading.
package com.billy.android.swipe

import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

class SmartSwipeRefresh private constructor(contentView: View, private val horizontal: Boolean) {

    /**
     * Called when the user pulls far enough (or startRefresh is called); the loader ends the
     * loading with finished().
     */
    interface SmartSwipeRefreshDataLoader {
        fun onRefresh(ssr: SmartSwipeRefresh)
        fun onLoadMore(ssr: SmartSwipeRefresh)
    }

    /**
     * The view shown in the space the content is pulled away from, told about each stage.
     */
    interface SmartSwipeRefreshHeader {
        fun getView(): View
        fun onInit(horizontal: Boolean)
        fun onStartDragging()
        /** progress: pulled distance / header size; 1 or more means releasing starts loading. */
        fun onProgress(dragging: Boolean, progress: Float)
        fun onDataLoading()
        /** Returns how long (ms) to keep the header after loading ends. */
        fun onFinish(success: Boolean): Long
        fun onReset()
    }

    companion object {
        /**
         * Wraps contentView (see SmartSwipe.wrap) and adds pull-to-refresh from its top (or, with
         * horizontal, its left) edge, and pull-to-load-more from the opposite edge.
         */
        @JvmStatic
        fun drawerMode(contentView: View, horizontal: Boolean): SmartSwipeRefresh =
            SmartSwipeRefresh(contentView, horizontal)
    }

    private val wrapper: SmartSwipeWrapper = SmartSwipe.wrap(contentView)
    private val header: SmartSwipeRefreshHeader = DefaultHeader(contentView.context)
    private val footer: SmartSwipeRefreshHeader = DefaultHeader(contentView.context)
    private val consumer = RefreshConsumer()
    private var dataLoader: SmartSwipeRefreshDataLoader? = null
    private var loadMoreEnabled = true

    /** 0: idle, 1: refreshing, -1: loading more. */
    private var loading = 0

    init {
        addIndicator(header, if (horizontal) Gravity.START else Gravity.TOP)
        addIndicator(footer, if (horizontal) Gravity.END else Gravity.BOTTOM)
        wrapper.addConsumer(consumer)
    }

    private fun addIndicator(indicator: SmartSwipeRefreshHeader, gravity: Int) {
        indicator.onInit(horizontal)
        val size = indicatorSize()
        val params = if (horizontal) {
            FrameLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT, gravity)
        } else {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size, gravity)
        }
        val view = indicator.getView()
        // under the content, uncovered as the content moves away
        wrapper.addView(view, 0, params)
        view.visibility = View.INVISIBLE
    }

    private fun indicatorSize(): Int = (60 * wrapper.resources.displayMetrics.density).toInt()

    fun setDataLoader(loader: SmartSwipeRefreshDataLoader?): SmartSwipeRefresh {
        dataLoader = loader
        return this
    }

    fun disableLoadMore(): SmartSwipeRefresh {
        loadMoreEnabled = false
        return this
    }

    /**
     * Shows the header as if pulled and calls onRefresh. Ignored while loading.
     */
    fun startRefresh(): SmartSwipeRefresh {
        if (loading != 0) return this
        loading = 1
        header.onDataLoading()
        consumer.animateTo(indicatorSize().toFloat())
        dataLoader?.onRefresh(this)
        return this
    }

    /**
     * Ends the current refresh or load-more; the header stays for the time its onFinish returns,
     * then slides away.
     */
    fun finished(success: Boolean): SmartSwipeRefresh {
        if (loading == 0) return this
        val indicator = if (loading > 0) header else footer
        loading = 0
        val delay = indicator.onFinish(success)
        wrapper.postDelayed({
            if (loading == 0) consumer.animateTo(0f) { indicator.onReset() }
        }, delay)
        return this
    }

    private inner class RefreshConsumer : SwipeConsumer() {

        /** Content offset along the pull axis: > 0 shows the header, < 0 the footer. */
        private var offset = 0f
        private var downMain = 0f
        private var downCross = 0f
        private var last = 0f
        private var dragging = false
        private var animator: ValueAnimator? = null

        private fun main(ev: MotionEvent) = if (horizontal) ev.x else ev.y
        private fun cross(ev: MotionEvent) = if (horizontal) ev.y else ev.x

        private fun canScroll(direction: Int): Boolean {
            val content = wrapper.contentView ?: return false
            return if (horizontal) content.canScrollHorizontally(direction) else content.canScrollVertically(direction)
        }

        fun apply(value: Float) {
            offset = value
            val size = indicatorSize().toFloat()
            val content = wrapper.contentView
            if (horizontal) content?.translationX = value else content?.translationY = value
            val headerView = header.getView()
            val footerView = footer.getView()
            headerView.visibility = if (value > 0f) View.VISIBLE else View.INVISIBLE
            footerView.visibility = if (value < 0f) View.VISIBLE else View.INVISIBLE
            // the indicator rides on the edge of the content
            if (horizontal) {
                headerView.translationX = value - size
                footerView.translationX = value + size
            } else {
                headerView.translationY = value - size
                footerView.translationY = value + size
            }
        }

        fun animateTo(target: Float, end: () -> Unit = {}) {
            animator?.cancel()
            animator = ValueAnimator.ofFloat(offset, target).apply {
                duration = 250
                addUpdateListener { apply(it.animatedValue as Float) }
                addListener(object : android.animation.AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: android.animation.Animator) {
                        end()
                    }
                })
                start()
            }
        }

        /** +1 to pull the header, -1 to pull the footer, 0 when this move starts no pull. */
        private fun pullDirection(ev: MotionEvent): Int {
            if (loading != 0) return 0
            val d = main(ev) - downMain
            val c = cross(ev) - downCross
            if (Math.abs(d) <= touchSlop || Math.abs(d) <= Math.abs(c)) return 0
            return when {
                d > 0 && !canScroll(-1) -> 1
                d < 0 && loadMoreEnabled && !canScroll(1) -> -1
                else -> 0
            }
        }

        private fun startDrag(ev: MotionEvent, direction: Int) {
            dragging = true
            last = main(ev)
            animator?.cancel()
            wrapper.parent?.requestDisallowInterceptTouchEvent(true)
            (if (direction > 0) header else footer).onStartDragging()
        }

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downMain = main(ev)
                    downCross = cross(ev)
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val direction = pullDirection(ev)
                    if (direction != 0) {
                        startDrag(ev, direction)
                        return true
                    }
                }
            }
            return false
        }

        override fun onTouchEvent(ev: MotionEvent): Boolean {
            val size = indicatorSize().toFloat()
            when (ev.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    if (!dragging) {
                        val direction = pullDirection(ev)
                        if (direction != 0) startDrag(ev, direction)
                    }
                    if (dragging) {
                        // the content follows the finger at half speed, up to twice the header size
                        val moved = offset + (main(ev) - last) / 2
                        val value = if (offset > 0f || (offset == 0f && moved > 0f)) {
                            moved.coerceIn(0f, size * 2)
                        } else {
                            moved.coerceIn(-size * 2, 0f)
                        }
                        last = main(ev)
                        apply(value)
                        if (value > 0f) header.onProgress(true, value / size)
                        if (value < 0f) footer.onProgress(true, -value / size)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (dragging) {
                        dragging = false
                        when {
                            offset >= size -> {
                                loading = 1
                                header.onDataLoading()
                                animateTo(size)
                                dataLoader?.onRefresh(this@SmartSwipeRefresh)
                            }
                            offset <= -size -> {
                                loading = -1
                                footer.onDataLoading()
                                animateTo(-size)
                                dataLoader?.onLoadMore(this@SmartSwipeRefresh)
                            }
                            else -> {
                                val indicator = if (offset > 0f) header else footer
                                indicator.onProgress(false, 0f)
                                animateTo(0f) { indicator.onReset() }
                            }
                        }
                    }
                }
            }
            return true
        }
    }

    /**
     * A spinner centred in the pulled-open space.
     */
    private class DefaultHeader(context: Context) : SmartSwipeRefreshHeader {
        private val progressBar = ProgressBar(context)
        private val root = FrameLayout(context).apply {
            addView(progressBar, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }

        override fun getView(): View = root
        override fun onInit(horizontal: Boolean) {}
        override fun onStartDragging() {
            progressBar.visibility = View.VISIBLE
        }
        override fun onProgress(dragging: Boolean, progress: Float) {
            progressBar.alpha = progress.coerceIn(0f, 1f)
        }
        override fun onDataLoading() {
            progressBar.alpha = 1f
            progressBar.visibility = View.VISIBLE
        }
        override fun onFinish(success: Boolean): Long {
            progressBar.visibility = View.INVISIBLE
            return 300
        }
        override fun onReset() {
            progressBar.alpha = 1f
        }
    }
}
