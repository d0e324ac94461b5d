/*
 * Reducer that replaces the page data on Loaded and the load status on LoadUiState; any other
 * action yields null.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import com.syrafen.mvi.MVIReducer

class DeviceReducer : MVIReducer<DeviceState, DeviceAction> {

    override fun reduce(state: DeviceState, action: DeviceAction) = when (action) {
        is DeviceAction.Loaded -> state.copy(state = action.state)
        is DeviceAction.LoadUiState -> state.copy(load = action.state)
        else -> null
    }

}
