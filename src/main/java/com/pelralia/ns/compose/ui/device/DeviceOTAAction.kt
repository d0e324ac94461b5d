package com.pelralia.ns.compose.ui.device

/**
 * OTA 点击时的事件
 * */
private object DeviceOTAAction : (() -> Unit) {

    /**
     * Invoking this has no effect; it holds no state or callback.
     */
    override fun invoke() {

    }

}
