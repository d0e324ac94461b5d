package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.dialog.ModeSelectDialog
import kotlinx.coroutines.flow.FlowCollector

class InitViewClicks7Collector<T>(
    private val downstream: FlowCollector<Unit>,
    private val view: View,
    private val activity: StoveActivity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        with(activity) {
            if (checkBeforeDoAction()) {
                (viewModel.deviceFlow.value.data as? StoveDevice)?.let {
                    // The dialog opens only when both the getter and the current mode are
                    // non-null. Otherwise the click does nothing but still passes Unit on.
                    it.tslGetter()?.let { tslGetter ->
                        tslGetter.tryGetMode()?.let { mode ->
                            ModeSelectDialog.newInstance(mode)
                                .show(supportFragmentManager, "_ModeSelectDialog_")
                        }
                    }
                }
            }
        }
        return downstream.emit(Unit)
    }
}
