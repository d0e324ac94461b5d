/*
 * Click handler that passes each invocation on to the supplied device-info callback.
 */
package com.pelralia.ns.compose.ui.device

/**
 * 设备信息点击
 * */
private class DeviceInfoClick(private val onDeviceInfoAction: (() -> Unit)) : (() -> Unit) {

    override fun invoke() {
        onDeviceInfoAction.invoke()
    }
}
