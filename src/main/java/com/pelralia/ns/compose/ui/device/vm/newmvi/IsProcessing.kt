/*
 * Reports whether the latest device state's load is processing; state.value is read afresh on
 * every call.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.runtime.State
import com.pelralia.ns.ui.device.splus.vo.isProcessing

internal class IsProcessing(private val state: State<DeviceState>) : () -> Boolean {
    override fun invoke(): Boolean {
        return state.value.load.isProcessing
    }
}
