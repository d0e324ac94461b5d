package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import kotlinx.coroutines.flow.FlowCollector

class InitViewClicks6Collector<T>(
    private val downstream: FlowCollector<Unit>,
    private val view: View,
    private val activity: StoveActivity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        with(activity) {
            if (checkBeforeDoAction()) {
                // This is skipped in the LEFT mode.
                if (_currentUiMode != StoveActivity.UiMode.LEFT) {
                    (viewModel.deviceFlow.value.data as? StoveDevice)?.let {
                        val tslGetter = it.tslGetter()
                        when {
                            //卫浴工作/燃烧中时无法开启
                            tslGetter.tryGetCycleCanOpen() -> {
                                toast("卫浴工作/燃烧中，无法开启")
                            }
                            else -> {
                                // Requests the opposite of the current cycle state, so each click
                                // flips it.
                                viewModel.sendIntent(
                                    StoveContract.Intent.StartSetCycle(!tslGetter.tryGetCycle())
                                )
                            }
                        }
                    }
                }
            }
        }
        // This is emitted whether or not the toggle ran.
        return downstream.emit(Unit)
    }
}
