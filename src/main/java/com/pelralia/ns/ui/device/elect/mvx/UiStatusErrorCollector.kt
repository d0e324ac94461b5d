/*
 * Pairs the UI status of each device snapshot with its error, which ElectError.from converts from
 * the provider's raw reading; null snapshots go downstream as null.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.ui.device.elect.vo.ElectError
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.FlowCollector

class UiStatusErrorCollector(
    private val collector: FlowCollector<Pair<UiStatus, ElectError>?>
) : FlowCollector<StoveDevice?> {

    override suspend fun emit(value: StoveDevice?) {
        value?.let { device ->
            val uiStatus = device.getUiStatus()
            // The provider is read on every emission, so whichever provider is current at that
            // moment decides the error.
            val error = DeviceStore.current
                .provider
                .tryGetError(device)

            collector
                .emit(uiStatus to ElectError.from(error))
        } ?: collector.emit(null)
    }
}
