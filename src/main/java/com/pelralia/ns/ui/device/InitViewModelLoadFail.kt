/*
 * When a load fails, shows the failure's display message as a toast on the activity.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.getDisplayMsg

internal class InitViewModelLoadFail(private val activity: DevicePanelProduct02Activity) :
    (ActionState.Fail) -> Unit {
    override fun invoke(it: ActionState.Fail) {
        activity.toast(it.getDisplayMsg())
    }
}
