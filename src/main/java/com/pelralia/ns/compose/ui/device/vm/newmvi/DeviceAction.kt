/*
 * Lists the device screen's actions as a sealed MVIAction interface, so a `when` over DeviceAction
 * can cover every case; actions without data are singleton objects.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.OTAPageState
import com.pelralia.ns.ui.device.splus.vo.UIState
import com.syrafen.mvi.MVIAction

sealed interface DeviceAction : MVIAction {
    object Init : DeviceAction
    object CancelLoad : DeviceAction
    /**
     * Load and LoadExtra take an untyped Any, so whoever handles them must check its type.
     */
    data class Load(val param: Any) : DeviceAction
    data class LoadExtra(val param: Any) : DeviceAction
    data class LoadUiState(val state: UIState) : DeviceAction
    data class Loaded(val state: DeviceStateVo) : DeviceAction
    data class SetSwitch(val param: Boolean) : DeviceAction
    /**
     * Data classes compare by payload, so two SetTemp(25) actions are equal.
     */
    data class SetTemp(val param: Int) : DeviceAction
    data class SetCycle(val param: Boolean) : DeviceAction
    data class SetSiJiHenWen(val param: Boolean) : DeviceAction
    data class SetOTA(val param: OTAPageState.Upgrade) : DeviceAction
    data class SetDeviceName(val name: String) : DeviceAction
    data class DeleteDevice(val param: String) : DeviceAction

}
