// Stand-in for com.billy.android.swipe (the SmartSwipe library), which no package registry serves.
// Only the members this app calls, written from its callers: a FrameLayout around one content view
// that hands its touch events to the swipe consumers added to it.
package com.billy.android.swipe

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class SmartSwipeWrapper(context: Context) : FrameLayout(context) {

    /** The wrapped view. */
    var contentView: View? = null
        internal set

    private val consumers = mutableListOf<SwipeConsumer>()

    /** The consumer that took over the current gesture, if any. */
    private var active: SwipeConsumer? = null

    /**
     * Adds consumer and returns it, so its own setters can be chained.
     */
    fun <T : SwipeConsumer> addConsumer(consumer: T): T {
        consumers.add(consumer)
        consumer.onAttachToWrapper(this)
        return consumer
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) active = null
        if (active != null) return true
        // every consumer sees the event, so each can record where the gesture started
        for (consumer in consumers) {
            if (consumer.onInterceptTouchEvent(ev) && active == null) active = consumer
        }
        return active != null
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (consumers.isEmpty()) return super.onTouchEvent(ev)
        if (active == null) {
            for (consumer in consumers) {
                if (consumer.onInterceptTouchEvent(ev) && active == null) active = consumer
            }
        }
        active?.onTouchEvent(ev)
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
            active = null
        }
        return true
    }
}
