/*
 * Default callback for the more screen; calling it performs no action.
 */
package com.pelralia.ns.compose.ui.device

/**
 * 更多界面中的默认空事件
 * */
private object DeviceMoreAction : (() -> Unit) {

    override fun invoke() {

    }

}
