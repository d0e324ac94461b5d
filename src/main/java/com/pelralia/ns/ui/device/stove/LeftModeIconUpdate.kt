package com.pelralia.ns.ui.device.stove

import android.widget.ImageView
import com.pelralia.ns.R
import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveMode

class LeftModeIconUpdate(
    private val iv: ImageView,
    private val activity: StoveActivity
) : () -> Unit {
    override fun invoke() {
        iv.setImageResource(R.drawable.e3_control_icon_display_heating_nor)
        // The normal drawable is shown, but at half opacity while the stove is in Summer mode.
        iv.alpha = if (activity._stoveMode == StoveMode.Summer) 0.5f else 1.0f
    }
}
