/*
 * Lowers the arc one step for each upstream value unless DevicePanelActivity.checkBeforeSet
 * returns true, then passes Unit downstream; the arc's progress holds the value minus 32.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.wediget.LongTouchImageView
import kotlinx.coroutines.flow.FlowCollector

class ArcDecrementCollector constructor(
    private val collector: FlowCollector<Unit>,
    private val view: LongTouchImageView,
    private val binding: ActivityDevicePanelBinding,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (!DevicePanelActivity.checkBeforeSet()) {
            var temp = binding.deviceArc.progress.toInt() + 32
            when (temp) {
                // From 35 the value drops straight to 32, and 32 stays at 32; e.g. progress 3 (35)
                // becomes 0, while progress 5 (37) becomes 36, stored as 4.
                0, 32, 35 -> temp = 32
                else -> temp--
            }
            binding.deviceArc.setProgress((temp - 32).toFloat(), true)
        }
        collector.emit(Unit)
    }
}
