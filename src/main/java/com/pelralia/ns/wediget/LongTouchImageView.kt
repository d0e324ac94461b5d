/*
 * Turns touches on an image view into click and long-touch events. A press starts a 500 ms timer
 * on the main looper. If the timer fires, the view grows to 1.5 and a long touch is reported.
 * Release or cancel stops the timer, shrinks the view back and reports whether the press was long.
 * The extension functions wrap these callbacks in flows launched in a caller's scope. One flow
 * repeats every 100 ms during a long touch, and the other emits once per release. Each flow takes
 * over the single callback slot it uses.
 */
package com.pelralia.ns.wediget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class LongTouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    companion object {
        private const val DELAY_LONG = 500L
    }
    init {
        isClickable = true
        isFocusable = true
    }
    /**
     * Each slot holds one callback, which longTouch() and click() overwrite and later set to null.
     */
    var onLongTouchListener: ((Boolean) -> Unit)? = null
    var onClickListener: ((Boolean) -> Unit)? = null
    fun setOnLongTouchListenerS(listener: ((Boolean) -> Unit)?) {
        this.onLongTouchListener = listener
    }

    fun setOnClickListenerS(listener: ((Boolean) -> Unit)?) {
        this.onClickListener = listener
    }

    fun cancel() {
        // Drops every pending message on this handler, so a timer that has not fired never marks a
        // long touch.
        mHandler.removeCallbacksAndMessages(null)
    }

    var onPreLongTouchListener: (() -> Boolean)? = null
        // JVM name moved aside so the Java-style setter below can keep the plain name.
        @JvmName("assignOnPreLongTouchListener") set

    /**
     * Asked on every touch down; returning false drops that touch, so no long touch starts.
     */
    fun setOnPreLongTouchListener(listener: (() -> Boolean)?) {
        onPreLongTouchListener = listener
    }
    /**
     * With no pre-check set, every touch is allowed.
     */
    private fun isPreOK() = onPreLongTouchListener?.invoke() ?: true
    private var _animator: ValueAnimator? = null
    private fun scale(big: Boolean) {
        val (from, to) = if (big) 1.0f to 1.5f else 1.5f to 1.0f
        // The running animation is cancelled first, so a grow and a shrink never run at once.
        _animator?.cancel()
        _animator = ObjectAnimator.ofFloat(from, to).apply {
            duration = 250
            addUpdateListener {
                val s = it.animatedValue as Float
                this@LongTouchImageView.scaleX = s
                this@LongTouchImageView.scaleY = s
                invalidate()
            }
            start()
        }
    }

    /**
     * 是否已触发长按
     */
    private val longTouch = AtomicBoolean(false)
    private val mHandler = Handler(Looper.getMainLooper())
    private val callback: () -> Unit = {
        longTouch.set(true)
        scale(true)
        onLongTouchListener?.invoke(true)
    }
    private var canTouch: Boolean = true

    /**
     * While false, every touch is swallowed: no click and no long touch.
     */
    fun setCanTouch(canTouch: Boolean) {
        this.canTouch = canTouch
    }
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!canTouch) {
            // Returning true consumes the event, so super never sees it and normal click handling
            // stays idle.
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (!isPreOK()) {
                    // Returning false on down means this view gets no more events from that
                    // gesture.
                    return false
                }
                // Stops parents such as scrolling containers from taking over the gesture while it
                // is held.
                parent.requestDisallowInterceptTouchEvent(true)
                longTouch.set(false)
                // If no up or cancel arrives within 500 ms, callback marks a long touch and scales
                // the view up.
                mHandler.postDelayed({ callback() }, DELAY_LONG)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                mHandler.removeCallbacksAndMessages(null)
                if (longTouch.get()) {
                    scale(false)
                }
                // Every release reports false to the long-touch listener, even after a short tap.
                onLongTouchListener?.invoke(false)
                // Reports true when the timer had fired and false for a tap shorter than 500 ms.
                onClickListener?.invoke(longTouch.get())
            }
        }
        return super.onTouchEvent(event)
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears a pending timer so callback cannot run on a detached view.
        mHandler.removeCallbacksAndMessages(null)
    }
}

/**
 * Emits repeatedly every 100 ms while the view is held down.
 */
fun LongTouchImageView.longTouch() = callbackFlow<Unit> {
    // Shared by the listener and the repeat loop. Setting it false ends the loop within 100 ms.
    var isTouch = false
    setOnLongTouchListenerS {
        if (it) {
            isTouch = true
            // The first emission comes 100 ms after the long touch starts, about 600 ms after the
            // press.
            launch {
                delay(100)
                while (isTouch) {
                    trySendBlocking(Unit)
                    delay(100)
                }
            }
        } else {
            isTouch = false
        }
    }
    awaitClose {
        // Closing the flow takes its callback out of the view.
        setOnLongTouchListenerS(null)
        cancel()
    }
}

/**
 * Emits on each release: true after a long touch, false for a short tap.
 */
fun LongTouchImageView.click() = callbackFlow<Boolean> {
    setOnClickListenerS {
        trySendBlocking(it)
    }
    awaitClose {
        // Clears the Boolean click callback (View's own setOnClickListener is left alone).
        setOnClickListenerS(null)
        cancel()
    }
}

/**
 * block runs with the view as receiver on each repeat emission, for as long as lifeScope is
 * active.
 */
fun LongTouchImageView.longTouch(lifeScope: CoroutineScope, block: LongTouchImageView.() -> Unit) {
    longTouch().map {
        block.invoke(this)
    }
        .launchIn(lifeScope)
}

/**
 * Returns the Job, so the caller can stop listening before lifeScope ends.
 */
fun LongTouchImageView.singleOrLongClick(lifeScope: CoroutineScope, block: (Boolean) -> Unit): Job =
    click().map {
        block.invoke(it)
    }.launchIn(lifeScope)
