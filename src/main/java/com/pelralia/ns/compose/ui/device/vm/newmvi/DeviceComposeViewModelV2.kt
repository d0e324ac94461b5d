/*
 * Exposes the device screen's inputs as one method per action: each method wraps its argument in
 * the matching DeviceAction and passes it to dispatch, where DeviceReducer and the single
 * middleware handle it.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import com.pelralia.ns.compose.ui.device.vo.OTAPageState
import com.syrafen.mvi.MVIViewModel

/**
 * Each instance gets its own DeviceMiddleware unless one is passed in. State starts at
 * DeviceState.Initial.
 */
class DeviceComposeViewModelV2(
    middleware: DeviceMiddleware = DeviceMiddleware()
) :
    MVIViewModel<DeviceState, DeviceAction>(DeviceReducer(), listOf(middleware), DeviceState.Initial) {
    /**
     * ui初始化
     */
    init {
        // Runs during construction, so DeviceAction.Init is dispatched before any caller can reach
        // the on* methods.
        dispatch(DeviceAction.Init)
    }

    /**
     * Load and LoadExtra both accept Any and pass the value through unchanged.
     */
    fun onLoad(param: Any) {
        dispatch(DeviceAction.Load(param))
    }

    fun onLoadExtra(param: Any) {
        dispatch(DeviceAction.LoadExtra(param))
    }

    fun onSetDeviceName(name: String) {
        dispatch(DeviceAction.SetDeviceName(name))
    }

    fun onSetOTA(param: OTAPageState.Upgrade) {
        dispatch(DeviceAction.SetOTA(param))
    }

    fun onDeleteDevice(param: String) {
        dispatch(DeviceAction.DeleteDevice(param))
    }

    fun onSetTemp(param: Int) {
        dispatch(DeviceAction.SetTemp(param))
    }

    fun onSetCycle(param: Boolean) {
        dispatch(DeviceAction.SetCycle(param))
    }

    fun onSetSiJiHenWen(param: Boolean) {
        dispatch(DeviceAction.SetSiJiHenWen(param))
    }

    fun onSetSwitch(param: Boolean) {
        dispatch(DeviceAction.SetSwitch(param))
    }
}
