/*
 * Moves the device arc down one step for each upstream event, unless
 * DevicePanelProduct02Activity.checkBeforeSet() returns true, and always forwards the event
 * afterwards.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.wediget.LongTouchImageView
import kotlinx.coroutines.flow.FlowCollector

class DeviceArcUpLongTouchCollector<T>(
    private val downstream: FlowCollector<Unit>,
    private val view: LongTouchImageView,
    private val binding: ActivityDevicePanelBinding,
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        if (!DevicePanelProduct02Activity.checkBeforeSet()) {
            // arc progress is kept relative to a base value of 32
            val progress = binding.deviceArc.progress.toInt() + 32
            // Example: arc 10 gives 42, so cur is 41 and the arc becomes 9. Arc 3 drops straight
            // to 0, and arc 0 stays at 0.
            val cur = when (progress) {
                0, 32 -> 32
                35 -> 32
                else -> progress - 1
            }
            binding.deviceArc.setProgress((cur - 32).toFloat(), true)
        }
        downstream.emit(Unit)
    }
}
