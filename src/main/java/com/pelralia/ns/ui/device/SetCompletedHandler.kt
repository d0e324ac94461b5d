/*
 * When a set action completes, hides the loading indicator on the panel activity and does nothing
 * else.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.base.ActionState

internal class SetCompletedHandler(private val activity: DevicePanelActivity) : (ActionState.Completed) -> Unit {
    override fun invoke(it: ActionState.Completed) {
        activity.dismissLoading()
    }
}
