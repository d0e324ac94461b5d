package com.pelralia.ns.wediget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view whose height hugs the glyphs: the font's empty space above the tallest glyph and
 * below the lowest one is cut off, so large digits line up with the views next to them.
 */
class NoPaddingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val bounds = Rect()

    /** Space cut from the top, in pixels, found in onMeasure. */
    private var cutTop = 0

    init {
        includeFontPadding = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val text = text?.toString().orEmpty()
        if (text.isEmpty() || lineCount > 1) {
            cutTop = 0
            return
        }
        val fm = paint.fontMetricsInt
        paint.getTextBounds(text, 0, text.length, bounds)
        cutTop = (bounds.top - fm.ascent).coerceAtLeast(0)
        val cutBottom = (fm.descent - bounds.bottom).coerceAtLeast(0)
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(measuredWidth, (measuredHeight - cutTop - cutBottom).coerceAtLeast(0))
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.translate(0f, -cutTop.toFloat())
        super.onDraw(canvas)
        canvas.restore()
    }
}
