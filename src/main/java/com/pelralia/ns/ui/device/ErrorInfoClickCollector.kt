/*
 * Opens the error information screen for the current device on each click and then forwards the
 * click. Nothing opens when the device or its detail is null.
 */
package com.pelralia.ns.ui.device

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelralia.ns.data.model.handleError
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import kotlinx.coroutines.flow.FlowCollector

class ErrorInfoClickCollector(
    private val collector: FlowCollector<Unit>,
    private val view: View,
    private val activity: DevicePanelActivity
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        (view as ConstraintLayout).let {
            CurrentDeviceManager.requestDevice()?.let { item ->
                item.detail?.let { detail ->
                    val errorCode = detail.handleError()
                    // The error code comes from handleError on the detail and is passed along with
                    // the product key parsed from the device item.
                    ErrorInfoActivity.jump(activity, errorCode, item.parseProduct().key)
                }
            }
        }
        collector.emit(value)
    }
}
