/*
 * Device info callback that does nothing and returns at once when invoked.
 */
package com.pelralia.ns.compose.ui.device

/**
 * 设备信息点击时的事件
 * */
private object DeviceInfoAction : (() -> Unit) {

    override fun invoke() {

    }

}
