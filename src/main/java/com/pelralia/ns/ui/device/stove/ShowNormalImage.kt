package com.pelralia.ns.ui.device.stove

import android.widget.ImageView

/**
 * Applies the drawable resource id held in nor.second.
 */
class ShowNormalImage(private val imageView: ImageView, private val nor: Pair<Boolean, Int>) : () -> Unit {
    override fun invoke() {
        imageView.setImageResource(nor.second)
    }
}
