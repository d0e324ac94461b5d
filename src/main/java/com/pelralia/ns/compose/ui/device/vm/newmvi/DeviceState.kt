/*
 * Immutable MVI state pairing the device view data with its load status.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.ui.device.splus.vo.UIState
import com.syrafen.mvi.MVIState

data class DeviceState(val state: DeviceStateVo, val load: UIState) : MVIState {
    companion object {
        /**
         * Starts from the empty data and the Idle status.
         */
        val Initial = DeviceState(state = DeviceStateVo.EMPTY, load = UIState.Idle)
    }
}
