/*
 * When a setting action fails, shows the failure's display message as a toast, exactly as the
 * load-fail handler does.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.getDisplayMsg

internal class InitViewModelSettingFail(private val activity: DevicePanelProduct02Activity) :
    (ActionState.Fail) -> Unit {
    override fun invoke(it: ActionState.Fail) {
        activity.toast(it.getDisplayMsg())
    }
}
