package com.pelralia.ns.ui.device.stove

import android.widget.ImageView

/**
 * Applies the drawable resource id held in sel.second.
 */
class ShowSelectedImage(private val imageView: ImageView, private val sel: Pair<Boolean, Int>) : () -> Unit {
    override fun invoke() {
        imageView.setImageResource(sel.second)
    }
}
