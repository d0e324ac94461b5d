package com.pelralia.ns.wediget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A hold of 500 ms grows the image to 1.5x and sends onLongTouchListener(true). Release sends
 * false, and onClickListener receives whether the hold was reached.
 */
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
    var onLongTouchListener: ((Boolean) -> Unit)? = null
    var onClickListener: ((Boolean) -> Unit)? = null
    fun setOnLongTouchListenerS(listener: (Boolean) -> Unit) {
        this.onLongTouchListener = listener
    }

    fun setOnClickListenerS(listener: (Boolean) -> Unit) {
        this.onClickListener = listener
    }

    fun cancel() {
        mHandler.removeCallbacksAndMessages(null)
    }

    var onPreLongTouchListener: (() -> Boolean)? = null
    /**
     * With no pre-check set, touches are allowed.
     */
    private fun isPreOK() = onPreLongTouchListener?.invoke() ?: true
    private var _animator: ValueAnimator? = null
    private fun scale(big: Boolean) {
        // Cancels any running animation first so two never fight over the scale.
        val (from, to) = if (big) 1.0f to 1.5f else 1.5f to 1.0f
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
    /**
     * Main looper, so the hold callback changes views on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private val callback: () -> Unit = {
        longTouch.set(true)
        scale(true)
        onLongTouchListener?.invoke(true)
    }
    var canTouch: Boolean = true
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consumes touches while disabled so that parents do not receive them either.
        if (!canTouch) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (!isPreOK()) {
                    // Returning false on DOWN gives up the rest of this gesture.
                    return false
                }
                // Stops a scrolling parent from taking the gesture during the hold.
                parent.requestDisallowInterceptTouchEvent(true)
                longTouch.set(false)
                mHandler.postDelayed({ callback() }, DELAY_LONG)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                // A release before 500 ms removes the pending hold callback, so it never fires.
                mHandler.removeCallbacksAndMessages(null)
                if (longTouch.get()) {
                    scale(false)
                }
                // Sent on every release, short taps included.
                onLongTouchListener?.invoke(false)
                onClickListener?.invoke(longTouch.get())
            }
        }
        return super.onTouchEvent(event)
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mHandler.removeCallbacksAndMessages(null)
    }
}
