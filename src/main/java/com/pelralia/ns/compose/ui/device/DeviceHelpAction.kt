/*
 * Help click callback that does nothing and returns at once when invoked.
 */
package com.pelralia.ns.compose.ui.device

/**
 * 帮助点击时的事件
 * */
private object DeviceHelpAction : (() -> Unit) {

    override fun invoke() {

    }

}
