/*
 * Handles a successful setting action by checking its Boolean result.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.base.ActionState

internal class InitViewModelSettingSuccess(private val activity: DevicePanelProduct02Activity) :
    (ActionState.Success<Boolean>) -> Unit {
    override fun invoke(it: ActionState.Success<Boolean>) {
        do {
            // A true result ends quietly; only a false result shows the accompanying message as a
            // toast.
            if (it.data) break
            activity.toast(it.msg)
        } while (false)
    }
}
