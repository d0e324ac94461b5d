package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import kotlinx.coroutines.flow.FlowCollector

class InitViewClicks5Collector<T>(
    private val downstream: FlowCollector<Unit>,
    private val view: View,
    private val activity: StoveActivity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        with(activity) {
            if (checkBeforeDoAction()) {
                // This is skipped in the RIGHT mode. The intent is also sent only when the current
                // device data is a StoveDevice.
                if (_currentUiMode != StoveActivity.UiMode.RIGHT) {
                    (viewModel.deviceFlow.value.data as? StoveDevice)?.let {
                        viewModel.sendIntent(StoveContract.Intent.LoadGoOutTime)
                    }
                }
            }
        }
        // This runs on every click, so downstream gets Unit even when the check fails.
        return downstream.emit(Unit)
    }
}
