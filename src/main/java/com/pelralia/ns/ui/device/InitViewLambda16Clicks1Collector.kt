/*
 * On each click, opens ErrorInfoActivity with the current device's handled error and its parsed
 * product key, then forwards Unit.
 */
package com.pelralia.ns.ui.device

import android.view.View

import com.pelralia.ns.data.model.handleError
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager

import kotlinx.coroutines.flow.FlowCollector

class InitViewLambda16Clicks1Collector<T>(
    private val collector: FlowCollector<Unit>,
    private val view: View,
    private val activity: DevicePanelProduct02Activity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val device = CurrentDeviceManager.requestDevice()
        // If there is no device or no detail, the jump is skipped, but Unit is still emitted so
        // the click chain continues.
        if (device != null) {
            val detail = device.detail
            if (detail != null) {
                ErrorInfoActivity.jump(activity, detail.handleError(), device.parseProduct().key)
            }
        }
        collector.emit(Unit)
    }
}
