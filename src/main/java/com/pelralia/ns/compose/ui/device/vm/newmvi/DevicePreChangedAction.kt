/*
 * A check that runs before a change on the device page, returning true to allow the change and
 * false to refuse it.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.runtime.State

import com.pelralia.ns.base.ToastUtil
import com.pelralia.ns.compose.ui.device.vo.isEmpty

internal class DevicePreChangedAction(val state: State<DeviceState>): suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        // Any non-empty tips block the change with a toast and a false result, while empty tips
        // fall through to true.
        if (state.value.state.tips.isEmpty().not()) {
            ToastUtil.toast("设备故障，请勿操作。")
            return false
        }
        return true
    }
}
