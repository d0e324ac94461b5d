/*
 * Maps each upstream device to its UI status paired with a power flag. Null devices pass through
 * as null, with one output per input.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SPlusHeatingViewModelSpecialMap10(
    private val flow:Flow<StoveDevice?>
) : Flow<Pair<UiStatus,Boolean>?> {
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, Boolean>?>) {
        flow.collect{
            collector.emit(
                it?.let { device->
                    val uiStatus = device.getUiStatus()
                    // The flag is true only for PowerOn; every other status gives false.
                    val isOn = uiStatus == UiStatus.PowerOn
                    uiStatus to isOn
                }
            )
        }
    }
}
