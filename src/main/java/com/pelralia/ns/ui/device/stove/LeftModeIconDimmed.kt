package com.pelralia.ns.ui.device.stove

import android.widget.ImageView
import com.pelralia.ns.R

/**
 * Shows the left heating icon as disabled: dis drawable at half opacity.
 */
class LeftModeIconDimmed(private val iv: ImageView) : () -> Unit {
    override fun invoke() {
        iv.alpha = 0.5f
        iv.setImageResource(R.drawable.e3_control_icon_display_heating_dis)
    }
}
