/*
 * Converts a picked index to the temperature 32 + index and passes it to the activity's
 * beforeChangedTempLongPressed.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.wediget.ArcProgressBar

class InitViewTempLambda(
    private val binding: ActivityDevicePanelBinding,
    private val activity: DevicePanelProduct02Activity
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        val temperature = 32 + index
        // Temperatures 33..35 snap to 35
        if (temperature in 33..35) {
            // 3.0f is the index that yields 35. For example, index 1 (33) moves the arc to 3.0 and
            // sends 35.
            binding.deviceArc.setProgress(3.0f)
            activity.beforeChangedTempLongPressed(35)
            return
        }
        // Index 0 sends 32 unchanged.
        activity.beforeChangedTempLongPressed(temperature)
    }
}
