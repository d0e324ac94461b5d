package com.pelralia.ns.ui.device.stove

import android.view.View
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.ui.device.vm.DeviceMoreViewModel
import com.pelralia.ns.wediget.createBottomConfirmDialog
import kotlinx.coroutines.flow.FlowCollector

class DeleteClickCollector(
    private val collector: FlowCollector<Unit>,
    private val view: View,
    private val activity: StoveMoreActivity,
    private val device: Device
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Dismiss any earlier dialog so repeated clicks leave only one confirmation showing.
        activity.deleteDialog?.dismiss()

        val dialog = createBottomConfirmDialog(
            "删除后将不可通过App控制设备，确认删除？",
            "确认删除", {
                activity.viewModel.sendIntent(DeviceMoreViewModel.Intent.DeleteDevice(device))
                activity.deleteDialog?.dismiss()
            }, "取消", {
                activity.deleteDialog?.dismiss()
            }
        )
        dialog.show(activity.supportFragmentManager, "bottomDialog")
        // Stored so both button callbacks and the next click can dismiss this same dialog.
        activity.deleteDialog = dialog
        collector.emit(value)
    }
}
