/*
 * Maps each stove device into a triple: its UI status, a flag that is true when the heating mode
 * equals YuYue or YuYueAndGoOut, and the negation of isE1 on its device. One result is emitted
 * downstream for each upstream value, in order.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.isE1
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.HeatingMode
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter

import kotlinx.coroutines.flow.FlowCollector

class StoveAdvanceViewModelSpecialMap8Collector(
    private val collector: FlowCollector<Triple<UiStatus, Boolean, Boolean>?>
) : FlowCollector<StoveDevice?> {

    override suspend fun emit(it: StoveDevice?) {
        val innerMap8Transform = innerMap8Transform(it)
        collector.emit(innerMap8Transform)
    }

    private fun innerMap8Transform(it: StoveDevice?): Triple<UiStatus, Boolean, Boolean>? {
        // A null device skips the block and is emitted as null.
        val innerMap8Transform = it?.run {
            val heatingMode = tslGetter().tryGetStovePropertyHeatingMode()
            // YuYueAndGoOut sets this flag and also sets the Map7 show flag.
            val show =
                heatingMode == HeatingMode.YuYue.mode || heatingMode == HeatingMode.YuYueAndGoOut.mode

            val status = getUiStatus()
            val price = !device.isE1()
            Triple(status, show, price)
        }
        return innerMap8Transform
    }
}
