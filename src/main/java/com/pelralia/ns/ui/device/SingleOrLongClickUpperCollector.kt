/*
 * Counterpart of the lower collector for raising. Each Boolean click event, true for a long click,
 * becomes a target temperature handed to beforeChangedTempLongPressed. When the cast succeeds,
 * Unit is emitted downstream after every event, whether it was handled or skipped.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager

import kotlinx.coroutines.flow.FlowCollector

class SingleOrLongClickUpperCollector<T>(
    private val collector: FlowCollector<Unit>,
    private val binding: ActivityDevicePanelBinding,
    private val activity: DevicePanelProduct02Activity
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // The upstream flow must emit Booleans; any other value, including null, makes this cast
        // throw.
        val isLongClick = value as Boolean
        do {
            if (DevicePanelProduct02Activity.checkBeforeSet()) break
            val temp = when {
                // A long click takes arc progress plus 32; a single click takes the stored
                // temperature and ends without a change when none exists.
                isLongClick -> binding.deviceArc.progress.toInt() + 32
                else -> CurrentDeviceManager.requestDevice().detail?.temperature
                    ?: break
            }
            // Single clicks at or above 48 are refused with a toast.
            if (!isLongClick && temp >= 48) {
                activity.toast("超出APP设置上限，请在设备上进⾏操作")
                break
            }
            // Below 32 jumps to 32, 32 jumps to 35; otherwise a single click steps up by one
            val newValue = when {
                // Examples: a single click at 40 gives 41; any value from 0 to 31 gives 32; 32
                // gives 35; a long click with arc progress 10 sends 42 unchanged.
                temp in 0..31 -> 32
                temp == 32 -> 35
                temp == 48 -> 48
                isLongClick -> temp
                else -> temp + 1
            }

            activity.beforeChangedTempLongPressed(newValue)
        } while (false)
        collector.emit(Unit)
    }

}
