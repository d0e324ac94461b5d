/*
 * When a load fails, shows the failure's display message as a toast on the panel activity.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.displayMsg

internal class LoadFailHandler(private val activity: DevicePanelActivity) : (ActionState.Fail) -> Unit {
    override fun invoke(it: ActionState.Fail) {
        activity.toast(it.displayMsg)
    }
}
