/*
 * Maps each stove device from an upstream flow into a triple: its UI status, a pair of flags from
 * isG1 and isE1 on its device, and a flag that is true when the heating mode equals GoOut or
 * YuYueAndGoOut. The Map7 flow passes the downstream collector in here, and one result is emitted
 * for each upstream value, in order.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.isE1
import com.pelralia.ns.data.model.isG1
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.HeatingMode
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter

import kotlinx.coroutines.flow.FlowCollector

class StoveAdvanceViewModelSpecialMap7Collector(
    private val collector: FlowCollector<Triple<UiStatus, Pair<Boolean, Boolean>, Boolean>?>
) : FlowCollector<StoveDevice?> {

    override suspend fun emit(it: StoveDevice?) {
        val innerMap7Transform = innerMap7Transform(it)
        collector.emit(innerMap7Transform)
    }

    private fun innerMap7Transform(it: StoveDevice?): Triple<UiStatus, Pair<Boolean, Boolean>, Boolean>? {
        // A null device skips the whole block, so null is emitted downstream in place of a triple.
        val innerMap7Transform = it?.run {
            val heatingMode = tslGetter().tryGetStovePropertyHeatingMode()
            val show =
                heatingMode == HeatingMode.GoOut.mode || heatingMode == HeatingMode.YuYueAndGoOut.mode
            // The first element is isG1 and the second is isE1, both checked on the same device.
            val (support, temp) = device.run {
                isG1() to isE1()
            }

            val status = getUiStatus()
            Triple(status, support to temp, show)
        }
        return innerMap7Transform
    }

}
