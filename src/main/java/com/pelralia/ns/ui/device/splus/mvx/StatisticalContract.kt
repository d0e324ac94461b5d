/*
 * Declares the messages for a statistics screen built on IntentViewModel: a Load intent carries a
 * StatisticalReq, and results come back as effects.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.base.ActionParamState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.ui.device.splus.vo.MyChartDataV2
import com.pelralia.ns.ui.device.splus.vo.StatisticalReq
import com.pelralia.ns.ui.device.splus.vo.UIState

class StatisticalContract() {
    sealed interface Effect : IntentViewModel.IEffect {
        @Deprecated("delete")
        data class Load(val state: ActionParamState<StatisticalReq, MyChartDataV2>) : Effect

        /**
         * The newer result effect carries only a UIState, not the request and chart data pair.
         */
        data class LoadV2(val state: UIState) : Effect
    }

    sealed interface Intent : IntentViewModel.IIntent {
        data class Load(val param: StatisticalReq) : Intent
    }

    sealed interface State : IntentViewModel.IState
}
