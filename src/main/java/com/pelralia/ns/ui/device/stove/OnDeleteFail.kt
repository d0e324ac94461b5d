package com.pelralia.ns.ui.device.stove

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.displayMsg

class OnDeleteFail(
    private val activity: StoveMoreActivity
) : (ActionState.Fail) -> Unit {
    /**
     * Shows the failure's display message as a toast.
     */
    override operator fun invoke(it: ActionState.Fail) {
        activity.toast(it.displayMsg)
    }
}
