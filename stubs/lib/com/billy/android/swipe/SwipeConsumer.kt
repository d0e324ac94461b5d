// Stand-in for com.billy.android.swipe (the SmartSwipe library), which no package registry serves.
// Only the members this app calls, written from its callers.
package com.billy.android.swipe

import android.view.MotionEvent
import android.view.ViewConfiguration

/**
 * Turns drags on a SmartSwipeWrapper into a swipe effect. The wrapper first offers every event
 * to onInterceptTouchEvent; once that returns true, the rest of the gesture goes to onTouchEvent.
 */
abstract class SwipeConsumer {

    companion object {
        /** On release below half way, slide back closed. */
        const val RELEASE_MODE_AUTO_CLOSE = 1

        /** On release past half way, slide fully open. */
        const val RELEASE_MODE_AUTO_OPEN = 2
    }

    lateinit var wrapper: SmartSwipeWrapper
        private set

    protected var releaseMode = RELEASE_MODE_AUTO_CLOSE or RELEASE_MODE_AUTO_OPEN
        private set

    private var exclusiveGroup: SwipeConsumerExclusiveGroup? = null

    protected val touchSlop: Int
        get() = ViewConfiguration.get(wrapper.context).scaledTouchSlop

    internal open fun onAttachToWrapper(wrapper: SmartSwipeWrapper) {
        this.wrapper = wrapper
    }

    /**
     * Within a group, opening one consumer closes the others.
     */
    fun addToExclusiveGroup(group: SwipeConsumerExclusiveGroup): SwipeConsumer {
        exclusiveGroup?.remove(this)
        group.add(this)
        exclusiveGroup = group
        return this
    }

    /**
     * A combination of the RELEASE_MODE_ flags.
     */
    fun setReleaseMode(mode: Int): SwipeConsumer {
        releaseMode = mode
        return this
    }

    /** Slides back to the closed state. */
    open fun close() {}

    /** Called by subclasses when they start to open. */
    protected fun onOpening() {
        exclusiveGroup?.onOpening(this)
    }

    abstract fun onInterceptTouchEvent(ev: MotionEvent): Boolean

    abstract fun onTouchEvent(ev: MotionEvent): Boolean
}
