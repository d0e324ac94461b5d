/*
 * Raises the arc one step for each upstream value unless DevicePanelActivity.checkBeforeSet
 * returns true, then passes Unit downstream; progress holds the value minus 32.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.wediget.LongTouchImageView
import kotlinx.coroutines.flow.FlowCollector

/**
 * 温度递增
 */
class ArcIncrementCollector constructor(
    private val collector: FlowCollector<Unit>,
    private val view: LongTouchImageView,
    private val binding: ActivityDevicePanelBinding,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (!DevicePanelActivity.checkBeforeSet()) {
            var temp = binding.deviceArc.progress.toInt() + 32
            // 32 jumps to 35, 48 stays at 48 as the top, and other values rise by one; e.g.
            // progress 0 (32) becomes 3, and progress 10 (42) becomes 11.
            when (temp) {
                0 -> temp = 32
                32 -> temp = 35
                48 -> temp = 48
                else -> temp++
            }
            binding.deviceArc.setProgress((temp - 32).toFloat(), true)
        }
        collector.emit(Unit)
    }
}
