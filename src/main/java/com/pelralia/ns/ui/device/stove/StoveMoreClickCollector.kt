package com.pelralia.ns.ui.device.stove

import android.view.View

import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel

import kotlinx.coroutines.flow.FlowCollector

class StoveMoreClickCollector(
    private val downstream: FlowCollector<Unit>,
    private val view: View,
    private val activity: StoveActivity,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        activity.apply {
            // Nothing opens when there is no current device, parseProduct returns null or the
            // product has no key. The click is forwarded in every case.
            StoveViewModel.currentStoveDeviceX.currentStoveDevice?.device?.let { device ->
                val product = parseProduct(device)
                product?.key?.let { StoveMoreActivity.jump(activity, it) }
            }
        }
        downstream.emit(value)
    }
}
