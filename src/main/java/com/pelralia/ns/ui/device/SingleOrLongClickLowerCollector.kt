/*
 * Turns each click event, a Boolean that is true for a long click, into a lowered target
 * temperature and hands it to the activity's beforeChangedTempLongPressed. When the cast succeeds,
 * Unit is emitted downstream after every event, whether a change was sent or skipped.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager

import kotlinx.coroutines.flow.FlowCollector

class SingleOrLongClickLowerCollector<T>(
    private val collector: FlowCollector<Unit>,
    private val binding: ActivityDevicePanelBinding,
    private val activity: DevicePanelProduct02Activity
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Upstream must emit Booleans; null or any other value makes this cast throw.
        val isLongClick = value as Boolean
        do {
            // When checkBeforeSet returns true, no temperature is sent, but Unit is still emitted
            // below.
            if (DevicePanelProduct02Activity.checkBeforeSet()) break
            val temp = when {
                // A long click reads the arc, whose progress is an offset from 32; for example,
                // progress 5 gives 37. A single click uses the stored device temperature and ends
                // early when there is none.
                isLongClick -> binding.deviceArc.progress.toInt() + 32
                else -> CurrentDeviceManager.requestDevice().detail?.temperature
                    ?: break
            }
            // Single clicks at or below 32 are refused with a toast, so only long clicks can reach
            // the 0/32/35 branch from 32 or less.
            if (!isLongClick && temp <= 32) {
                activity.toast("超出APP设置下限，请在设备上进⾏操作")
                break
            }
            // 0, 32 and 35 fall back to 32; otherwise a single click steps down by one
            var newTemp = when {
                temp == 0 || temp == 32 || temp == 35 -> 32
                temp == 48 -> 48
                isLongClick -> temp
                else -> temp - 1
            }
            // Example: a single click at 48 first maps to 48 and then drops to 47; a single click
            // at 40 gives 39; a long click at 48 stays 48.
            if (temp == 48 && !isLongClick) {
                newTemp--
            }
            activity.beforeChangedTempLongPressed(newTemp)
        } while (false)
        collector.emit(Unit)
    }

}
