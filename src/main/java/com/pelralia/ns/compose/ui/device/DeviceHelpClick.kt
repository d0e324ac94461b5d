/*
 * Click handler that passes each invocation on to the supplied help callback.
 */
package com.pelralia.ns.compose.ui.device

/**
 * 帮助点击时的事件
 * */
private class DeviceHelpClick(private val onDeviceHelpAction: (() -> Unit)) : (() -> Unit) {

    override fun invoke() {
        onDeviceHelpAction.invoke()
    }
}
