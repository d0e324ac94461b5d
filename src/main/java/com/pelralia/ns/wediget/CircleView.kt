/*
 * Draws a full background ring and, over it, a round-capped arc whose sweep is the progress
 * percentage of 360 degrees. setProgress stores the value and redraws.
 */
package com.pelralia.ns.wediget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top with the progress (0..100) set by setProgress.
 */
class CircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var progress = 0f

    /**
     * 6dp converted to pixels. Both paints use it, so the arc covers the ring exactly.
     */
    private val ringWidth = 6f * resources.displayMetrics.density

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        color = Color.parseColor("#EEEEEE")
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#E04644")
    }

    private val oval = RectF()

    /**
     * Values outside 0..100 are clamped.
     */
    fun setProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring fits the largest square inside the padding and is centred along the longer
        // side.
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
        if (size <= 0) return
        // Strokes are centred on the path, so the oval is inset by half the stroke; without the
        // inset, the outer edge of the ring would be clipped.
        val half = ringWidth / 2
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2f
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2f
        oval.set(left + half, top + half, left + size - half, top + size - half)
        canvas.drawArc(oval, 0f, 360f, false, backgroundPaint)
        if (progress > 0f) {
            // Android measures angles clockwise from 3 o'clock, so -90 starts at the top; progress
            // 25 sweeps 90 degrees and ends at 3 o'clock.
            canvas.drawArc(oval, -90f, 360f * progress / 100f, false, progressPaint)
        }
    }
}
