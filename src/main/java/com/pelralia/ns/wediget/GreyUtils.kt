/*
 * Greys out a whole window or a single view by drawing it through a hardware layer whose paint has
 * a saturation filter; image views instead switch between two drawables.
 */
package com.pelralia.ns.wediget

import android.app.Activity
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View
import android.widget.ImageView

object GreyUtils {
    fun initGrayScreen(activity: Activity, grey: Boolean) {
        val meta = activity.window.decorView
        val p = Paint()
        val cm = ColorMatrix()
        // Saturation 0 removes all colour and 1 leaves colours as they are, so false restores the
        // normal look but keeps the layer.
        cm.setSaturation(if (grey) 0f else 1f)
        p.colorFilter = ColorMatrixColorFilter(cm)
        meta.setLayerType(View.LAYER_TYPE_HARDWARE, p)
    }

    fun initGrayImageView(view: ImageView, grey: Boolean, icons: Pair<Int, Int>) {
        // first is the grey icon and second the normal one.
        view.setImageResource(if (grey) icons.first else icons.second)
    }
    fun initGrayView(view:View, grey: Boolean){
        val p = Paint()
        val cm = ColorMatrix()
        // 0.1 keeps a trace of colour, unlike the full-screen 0.
        cm.setSaturation(if (grey) 0.1f else 1f)
        p.colorFilter = ColorMatrixColorFilter(cm)
        view.setLayerType(View.LAYER_TYPE_HARDWARE, p)
    }
}
