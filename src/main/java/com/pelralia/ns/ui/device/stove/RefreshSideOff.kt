package com.pelralia.ns.ui.device.stove

import android.widget.ImageView
import android.widget.TextView
import com.pelralia.ns.R

internal class RefreshSideOff(
    private val iv: ImageView,
    private val unAlpha: Float,
    private val ivRight: ImageView,
    private val leftTv: TextView,
    private val tvOff: Int,
    private val leftUnit: TextView,
    private val rightTv: TextView,
    private val rightUnit: TextView
) : Function0<Unit> {
  public override operator fun invoke(): Unit {
    // Both icons dim to unAlpha and use disabled drawables, whatever the season.
    iv.alpha = unAlpha
    ivRight.alpha = unAlpha
    iv.setImageResource(R.drawable.e3_control_icon_display_heating_dis)
    ivRight.setImageResource(R.drawable.e3_control_icon_display_bathroom_dis)
    // All four labels share tvOff.
    leftTv.setTextColor(tvOff)
    leftUnit.setTextColor(tvOff)
    rightTv.setTextColor(tvOff)
    rightUnit.setTextColor(tvOff)
  }
}
