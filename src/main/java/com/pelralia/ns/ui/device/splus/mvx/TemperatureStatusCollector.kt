/*
 * Pairs each temperature from the source with the view model's device status as read at that
 * moment.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import kotlinx.coroutines.flow.FlowCollector

class TemperatureStatusCollector<T>(
    private val collector: FlowCollector<Pair<Int, UiStatus>>,
    private val viewModel: SPlusHeatingViewModel
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // The value must be a non-null Number, and toInt truncates, so 21.7 gives 21.
        val temperature = (value as Number).toInt()
        // The status is read only when a temperature arrives, so a status change alone emits
        // nothing.
        val status = viewModel.deviceFlow.value.getUiStatus()
        collector.emit(temperature to status)
    }
}
