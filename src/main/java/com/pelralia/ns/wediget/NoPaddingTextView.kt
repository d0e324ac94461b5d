package com.pelralia.ns.wediget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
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

    // The text is drawn here, moved up by the cut: TextView's own drawing clips to its height from the top of its
    // text, which would cut the glyphs' lower part off.
    override fun onDraw(canvas: Canvas) {
        val layout = layout
        if (cutTop == 0 || layout == null) return super.onDraw(canvas)
        paint.color = currentTextColor
        canvas.save()
        val glyphHeight = layout.height - cutTop - (paint.fontMetricsInt.descent - bounds.bottom).coerceAtLeast(0)
        val space = (height - extendedPaddingTop - extendedPaddingBottom - glyphHeight).coerceAtLeast(0)
        val offset = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.CENTER_VERTICAL -> space / 2
            Gravity.BOTTOM -> space
            else -> 0
        }
        canvas.translate(compoundPaddingLeft.toFloat(), (extendedPaddingTop + offset - cutTop).toFloat())
        layout.draw(canvas)
        canvas.restore()
    }
}
