// Stand-in for com.billy.android.swipe (the SmartSwipe library), which no package registry serves.
// Only the members this app calls, written from its callers.
package com.billy.android.swipe.consumer

import android.animation.ValueAnimator
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.billy.android.swipe.SmartSwipeWrapper
import com.billy.android.swipe.SwipeConsumer

/**
 * Swipe menu: dragging the content to the left slides it over and uncovers the right drawer view
 * lying under it. A tap on the content while the drawer is open closes it.
 */
class SlidingConsumer : SwipeConsumer() {

    private var rightDrawer: View? = null
    private var attached = false

    /** How far the content is moved to the left, 0..drawer width. */
    private var distance = 0f
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var dragging = false
    private var animator: ValueAnimator? = null

    /**
     * Only a right drawer is taken here, unlike the SmartSwipe library's SlidingConsumer, which
     * also has setters for left, top and bottom drawer views.
     */
    fun setRightDrawerView(view: View?): SlidingConsumer {
        if (attached) rightDrawer?.let { wrapper.removeView(it) }
        rightDrawer = view
        if (attached) addDrawer()
        return this
    }

    override fun onAttachToWrapper(wrapper: SmartSwipeWrapper) {
        super.onAttachToWrapper(wrapper)
        attached = true
        addDrawer()
    }

    private fun addDrawer() {
        val drawer = rightDrawer ?: return
        val width = drawer.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT
        // index 0: under the content
        wrapper.addView(drawer, 0, FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END))
        drawer.visibility = View.INVISIBLE
    }

    private val drawerWidth: Float
        get() = (rightDrawer?.width ?: 0).toFloat()

    private fun apply(value: Float) {
        distance = value
        wrapper.contentView?.translationX = -value
        rightDrawer?.visibility = if (value > 0f) View.VISIBLE else View.INVISIBLE
    }

    private fun animateTo(target: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(distance, target).apply {
            duration = 200
            addUpdateListener { apply(it.animatedValue as Float) }
            start()
        }
    }

    override fun close() {
        if (!attached || distance == 0f) return
        animateTo(0f)
    }

    private fun startsDrag(ev: MotionEvent): Boolean {
        val dx = ev.x - downX
        val dy = ev.y - downY
        return rightDrawer != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) &&
                (dx < 0 || distance > 0f)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                dragging = false
                animator?.cancel()
                // while open, a touch on the content (left of the drawer) is kept from it
                return distance > 0f && ev.x < wrapper.width - distance
            }
            MotionEvent.ACTION_MOVE -> if (startsDrag(ev)) {
                dragging = true
                lastX = ev.x
                wrapper.parent?.requestDisallowInterceptTouchEvent(true)
                onOpening()
                return true
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && startsDrag(ev)) {
                    dragging = true
                    lastX = ev.x
                    wrapper.parent?.requestDisallowInterceptTouchEvent(true)
                    onOpening()
                }
                if (dragging) {
                    apply((distance - (ev.x - lastX)).coerceIn(0f, drawerWidth))
                    lastX = ev.x
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    val open = drawerWidth > 0f && distance >= drawerWidth / 2
                    when {
                        open && (releaseMode and RELEASE_MODE_AUTO_OPEN) != 0 -> animateTo(drawerWidth)
                        !open && (releaseMode and RELEASE_MODE_AUTO_CLOSE) != 0 -> animateTo(0f)
                    }
                } else if (distance > 0f) {
                    animateTo(0f)
                }
                dragging = false
            }
        }
        return true
    }
}
