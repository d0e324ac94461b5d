/*
 * Reduces each upgrade state to 1 when its OTA data is Upgrade, and to 0 otherwise, including
 * null.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract
import kotlinx.coroutines.flow.FlowCollector

class UpgradeStateToIntCollector<T>(private val collector: FlowCollector<Int>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null state and a state with null otaData both land on the null branch, and the when
        // must stay exhaustive over OtaData.
        when ((value as StoveOtaContract.State.UpgradeState?)?.otaData) {
            is OtaData.Latest -> 0
            is OtaData.Upgrade -> 1
            null -> 0
        }.let {
            collector.emit(it)
        }
    }
}
