/*
 * Click handler for the rename button that passes each invocation on to its callback.
 */
package com.pelralia.ns.compose.ui.device

/**
 * 设备名称修改按钮
 * */
private class DeviceNameClick(private val onDeviceNameAction: (() -> Unit)) : (() -> Unit) {

    override fun invoke() {
        onDeviceNameAction.invoke()
    }
}
