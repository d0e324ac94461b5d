package com.pelralia.ns.ui.device.stove

import android.widget.ImageView
import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.base.LogUtil

internal class RefreshSideOn(
    private val ivRight: ImageView,
    private val isNowSummer: Boolean,
    private val iv: ImageView,
    private val unAlpha: Float,
    private val leftTv: TextView,
    private val tvOn: Int,
    private val leftUnit: TextView,
    private val rightTv: TextView,
    private val rightUnit: TextView
) : Function0<Unit> {
  public override operator fun invoke(): Unit {
    ivRight.setImageResource(R.drawable.e3_control_icon_display_bathroom_nor)
    LogUtil.e("isNowSummer=$isNowSummer", "cccccxxxx")
    // In summer the heating icon is dimmed to unAlpha; otherwise it is fully opaque.
    if (isNowSummer) {
      iv.alpha = unAlpha
      iv.setImageResource(R.drawable.e3_control_icon_display_heating_dis)
    } else {
      iv.alpha = 1F
      iv.setImageResource(R.drawable.e3_control_icon_display_heating_nor)
    }
    // The bathroom icon is always fully opaque here, whatever the season.
    ivRight.alpha = 1F
    // All four labels share tvOn.
    leftTv.setTextColor(tvOn)
    leftUnit.setTextColor(tvOn)
    rightTv.setTextColor(tvOn)
    rightUnit.setTextColor(tvOn)
  }
}
