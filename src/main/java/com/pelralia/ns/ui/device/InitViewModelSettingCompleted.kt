/*
 * When a setting action completes, hides loading, then calls doSetting(false), undoing the start
 * handler's doSetting(true).
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.base.ActionState

internal class InitViewModelSettingCompleted(private val activity: DevicePanelProduct02Activity) :
    (ActionState.Completed) -> Unit {
    override fun invoke(it: ActionState.Completed) {
        activity.dismissLoading()
        activity.doSetting(false)
    }
}
