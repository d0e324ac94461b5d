/*
 * Decodes only the horizontal band of the image that is on screen at each draw and scales it to
 * the view's width. offsetY is the single scroll state shared by dragging, the Scroller fling and
 * drawing. Until setImage succeeds, onDraw draws nothing and touches go to View. A drag changes
 * offsetY directly; a fling hands it to the Scroller, and computeScroll copies the Scroller's
 * position back each frame.
 */
package com.pelralia.ns.wediget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.Scroller
import java.io.InputStream

/**
 * Shows a large (typically very long) image at the view's width and lets the user scroll it
 * vertically. Only the part on screen is decoded, through BitmapRegionDecoder, so the whole image
 * never has to fit in memory.
 */
class BigImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var decoder: BitmapRegionDecoder? = null
    private var imageWidth = 0
    private var imageHeight = 0

    /** Scroll position in view pixels (the image scaled to the view's width). */
    private var offsetY = 0

    private val region = Rect()
    private val target = Rect()

    private val scroller = Scroller(context)
    private var tracker: VelocityTracker? = null
    private var lastY = 0f
    private val minFling = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private val maxFling = ViewConfiguration.get(context).scaledMaximumFlingVelocity

    /**
     * Reads the image from stream (which is closed afterwards) and shows it from the top.
     */
    fun setImage(stream: InputStream) {
        // The stream is closed even if decoding throws. The old decoder is recycled only after the
        // new one exists, so a failure leaves the previous image shown.
        val newDecoder = stream.use {
            @Suppress("DEPRECATION")
            BitmapRegionDecoder.newInstance(it, false)
        }
        decoder?.recycle()
        decoder = newDecoder
        imageWidth = newDecoder?.width ?: 0
        imageHeight = newDecoder?.height ?: 0
        offsetY = 0
        scroller.forceFinished(true)
        invalidate()
    }

    /**
     * View pixels per image pixel, 0 before an image is set; a 1080-wide view showing a 540-wide
     * image gives 2.0.
     */
    private val scale: Float
        get() = if (imageWidth > 0) width.toFloat() / imageWidth else 0f

    /**
     * An image of 540x3000 in a 1080x1920 view scales to 6000 high, so offsets run from 0 to 4080.
     */
    private val maxOffset: Int
        get() = ((imageHeight * scale).toInt() - height).coerceAtLeast(0)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val d = decoder ?: return
        val s = scale
        if (s <= 0f || height <= 0) return
        // Clamped again because the view's size may have changed since offsetY was last set.
        offsetY = offsetY.coerceIn(0, maxOffset)
        // part of the image on screen, in image pixels
        val top = (offsetY / s).toInt()
        // With scale 2.0 and offsetY 100 in a 1920-high view, rows 50..1011 are decoded; the +1
        // covers a partly visible last row.
        val bottom = minOf(imageHeight, ((offsetY + height) / s).toInt() + 1)
        if (bottom <= top) return
        region.set(0, top, imageWidth, bottom)
        // Scale 0.3 gives 3, and highestOneBit turns that into 2, so every second pixel is
        // decoded.
        val options = BitmapFactory.Options().apply {
            // decode at about screen resolution
            inSampleSize = if (s < 1f) Integer.highestOneBit((1f / s).toInt().coerceAtLeast(1)) else 1
        }
        val bitmap = d.decodeRegion(region, options) ?: return
        // top was rounded down, so drawTop is zero or slightly negative, and the band is stretched
        // to the full width.
        val drawTop = (top * s - offsetY).toInt()
        target.set(0, drawTop, width, drawTop + ((bottom - top) * s).toInt())
        canvas.drawBitmap(bitmap, null, target, null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (decoder == null) return super.onTouchEvent(event)
        // One tracker lives from the first event until ACTION_UP or ACTION_CANCEL recycles it.
        val vt = tracker ?: VelocityTracker.obtain().also { tracker = it }
        vt.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                scroller.forceFinished(true)
                lastY = event.y
                // Stops the parent from taking the gesture, so vertical drags reach this view.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Moving the finger down lowers offsetY, which brings the upper part of the image
                // into view.
                offsetY = (offsetY - (event.y - lastY).toInt()).coerceIn(0, maxOffset)
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                vt.computeCurrentVelocity(1000, maxFling.toFloat())
                val velocity = vt.yVelocity.toInt()
                if (event.actionMasked == MotionEvent.ACTION_UP && Math.abs(velocity) > minFling) {
                    // Only ACTION_UP flings. The velocity is negated because offsetY grows as the
                    // finger moves up, and the fling is bounded to 0..maxOffset.
                    scroller.fling(0, offsetY, 0, -velocity, 0, 0, 0, maxOffset)
                    postInvalidateOnAnimation()
                }
                vt.recycle()
                tracker = null
            }
        }
        return true
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            offsetY = scroller.currY
            postInvalidateOnAnimation()
        }
    }
}
