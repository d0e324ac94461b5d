/*
 * Holds the marker types that an IntentViewModel for a device screen exchanges: Intent subtypes
 * carry requests in, Effect subtypes carry a UIState out, and State marks screen state.
 */
package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.compose.ui.device.vo.OTAPageState
import com.pelralia.ns.ui.device.splus.vo.UIState

class DeviceComposeContract {
    sealed interface State : IntentViewModel.IState
    sealed interface Intent : IntentViewModel.IIntent {
        data class Init(val param: Any) : Intent
        data class Load(val param: Any) : Intent
        data class SetDeviceName(val name: String) : Intent
        data class SetTemp(val param: Int) : Intent
        data class LoadExtra(val param: Any) : Intent
        data class SetCycle(val param: Boolean) : Intent
        data class SetSwitch(val param: Boolean) : Intent
        data class SetSiJiHenWen(val param: Boolean) : Intent
        /**
         * OTA requests carry an OTAPageState.Upgrade rather than a plain value.
         */
        data class SetOTA(val param: OTAPageState.Upgrade) : Intent
        data class DeleteDevice(val param: String) : Intent
    }

    sealed interface Effect : IntentViewModel.IEffect {
        /**
         * Both effects wrap the same UIState type, so a receiver tells them apart only by subtype.
         */
        data class LoadV2(val state: UIState) : Effect
        data class Upgrade(val state: UIState) : Effect
    }
}
