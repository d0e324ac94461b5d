/*
 * When a load completes, hides the loading indicator first and then calls the activity's
 * onLoadComplete.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.base.ActionState

internal class InitViewModelLoadCompleted(private val activity: DevicePanelProduct02Activity) :
    (ActionState.Completed) -> Unit {
    override fun invoke(it: ActionState.Completed) {
        activity.dismissLoading()
        activity.onLoadComplete()
    }
}
