package com.pelralia.ns.compose.ui.device

/**
 * 设备更新
 * */
private class DeviceOTAClick(private val onDeviceOTAAction: (() -> Unit)) : (() -> Unit) {

    /**
     * Delegates each click to the callback passed in the constructor.
     */
    override fun invoke() {
        onDeviceOTAAction.invoke()
    }
}
