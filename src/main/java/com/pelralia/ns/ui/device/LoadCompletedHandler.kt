/*
 * When a load completes, hides the loading indicator on the panel activity and then tells it
 * loading finished.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.base.ActionState

internal class LoadCompletedHandler(private val activity: DevicePanelActivity) : (ActionState.Completed) -> Unit {
    override fun invoke(it: ActionState.Completed) {
        activity.dismissLoading()
        activity.onLoadComplete()
    }
}
