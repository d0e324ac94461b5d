/*
 * On each click, opens the more page for the current stove's product key, read from the view
 * model's shared state, and then forwards Unit.
 */
package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel
import kotlinx.coroutines.flow.FlowCollector

class MoreClickCollector<T>(
        private val collector: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveAdvanceActivity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val device = StoveViewModel.currentStoveDeviceX.currentStoveDevice?.device
        val key = device?.parseProduct()?.key
        // With no device or no parsed product, navigation is skipped but the event is still
        // forwarded.
        if (key != null) {
            // 跳转更多页面
            StoveMoreActivity.jump(activity, key)
        }
        collector.emit(Unit)
    }
}
