/*
 * A linear layout that intercepts every touch, so its children never get touch events and the
 * layout handles them itself.
 */
package com.pelralia.ns.wediget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.LinearLayoutCompat

class MyLinearLayoutCompat @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayoutCompat(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true
}
