package com.pelralia.ns.ui.device.stove

import com.pelralia.ns.App
import com.pelralia.ns.base.ActionState

class OnDeleteSuccess(
    private val activity: StoveMoreActivity
) : (ActionState.Success<Boolean>) -> Unit {
    override operator fun invoke(it: ActionState.Success<Boolean>) {
        // A success carrying false leaves the user on this screen.
        if (it.data) {
            App.toMain(activity)
        }
    }
}
