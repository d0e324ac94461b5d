package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding

internal class TempLongPressListener(private val binding: ActivityDevicePanelBinding, private val activity: DevicePanelActivity) :
    (Int) -> Unit {
    override fun invoke(value: Int) {
        // Progress value is an offset from 32; temperatures from 33 to 35 snap to 35
        var realValue = value + 32
        if (realValue in 33..35) {
            // Progress 3 equals 35 minus the 32 offset, so the arc shows the snapped value.
            binding.deviceArc.setProgress(3.0f)
            realValue = 35
        }
        activity.beforeChangedTempLongPressed(realValue)
    }
}
