/*
 * Text-change handler that copies accepted input into the shared name state.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.runtime.MutableState

/**
 * 设备名称最多 30 个字符，超出则忽略输入
 * */
private class DeviceNameTextChange(private val textState: MutableState<String>) : ((String) -> Unit) {

    override fun invoke(name: String) {
        // A 31-character input is dropped, so the state keeps its previous value.
        if (name.length <= 30) {
            textState.value = name
        }
    }

}
