package com.pelralia.ns.ui.device.stove

import android.widget.ImageView
import com.pelralia.ns.R

/**
 * Same effect as LeftModeIconDimmed: dis heating drawable at half opacity.
 */
class LeftModeIconDimmedAlt(private val iv: ImageView) : () -> Unit {
    override fun invoke() {
        iv.alpha = 0.5f
        iv.setImageResource(R.drawable.e3_control_icon_display_heating_dis)
    }
}
