package com.pelralia.ns.ui.device.stove

import android.widget.ImageView

/**
 * Applies the drawable resource id held in dis.second.
 */
class ShowDisabledImage(private val imageView: ImageView, private val dis: Pair<Boolean, Int>) : () -> Unit {
    override fun invoke() {
        imageView.setImageResource(dis.second)
    }
}
