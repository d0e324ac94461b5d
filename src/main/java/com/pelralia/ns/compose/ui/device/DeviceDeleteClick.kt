/*
 * Runs the delete callback first, then flips the dialog flag, so each click toggles the delete
 * dialog open or closed.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.runtime.MutableState

/**
 * 删除设备按钮点击
 * */
private class DeviceDeleteClick(private val onDeleteAction: (() -> Unit), private val deleteDialog: MutableState<Boolean>) : (() -> Unit) {

    override fun invoke() {
        onDeleteAction.invoke()
        deleteDialog.value = !deleteDialog.value
    }
}
