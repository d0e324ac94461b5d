package com.pelralia.ns.ui.device.stove

import com.pelralia.ns.base.ActionState

class OnDeleteCompleted(
    private val activity: StoveMoreActivity
) : (ActionState.Completed) -> Unit {
    /**
     * Hides the loading indicator once the delete action completes.
     */
    override operator fun invoke(it: ActionState.Completed) {
        activity.dismissLoading()
    }
}
