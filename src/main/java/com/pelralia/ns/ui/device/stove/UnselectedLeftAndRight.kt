package com.pelralia.ns.ui.device.stove

import android.widget.ImageView
import android.widget.TextView
import com.pelralia.ns.R

/**
 * Marks both sides unselected: each icon gets its dis drawable at alpha unAlpha, and all four
 * value and unit texts take colour tvOff.
 */
class UnselectedLeftAndRight(
    private val iv: ImageView,
    private val unAlpha: Float,
    private val ivRight: ImageView,
    private val leftTv: TextView,
    private val tvOff: Int,
    private val leftUnit: TextView,
    private val rightTv: TextView,
    private val rightUnit: TextView
) : () -> Unit {
    override fun invoke() {
        iv.alpha = unAlpha
        ivRight.alpha = unAlpha
        iv.setImageResource(R.drawable.e3_control_icon_display_heating_dis)
        ivRight.setImageResource(R.drawable.e3_control_icon_display_bathroom_dis)
        leftTv.setTextColor(tvOff)
        leftUnit.setTextColor(tvOff)
        rightTv.setTextColor(tvOff)
        rightUnit.setTextColor(tvOff)
    }
}
