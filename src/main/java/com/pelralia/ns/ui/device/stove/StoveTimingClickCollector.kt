package com.pelralia.ns.ui.device.stove

import android.view.View

import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.dialog.TimingModeSelectDialog

import kotlinx.coroutines.flow.FlowCollector

class StoveTimingClickCollector(
    private val downstream: FlowCollector<Unit>,
    private val view: View,
    private val activity: StoveActivity,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The check always runs, even in RIGHT mode, because it is evaluated before the mode test.
        val b = activity.checkBeforeDoAction()
        if (b && activity._currentUiMode != StoveActivity.UiMode.RIGHT) {
            // The dialog opens only when the check passes, the mode is not RIGHT and the device
            // flow holds data. The click is forwarded either way.
            activity.viewModel.deviceFlow.value.data?.let {
                    stoveDevice ->
                val current = tslGetter(stoveDevice).tryGetTimingUIMode()
                val instance = TimingModeSelectDialog.newInstance(current)
                instance.show(activity.supportFragmentManager, "_TimingDialog_")
                // The reference is kept on the activity so it can reach the open dialog later.
                activity.mTimingModeSelectDialog = instance
            }
        }
        downstream.emit(value)
    }
}
