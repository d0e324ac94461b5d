package com.pelralia.ns.ui.device.stove

import com.pelralia.ns.base.ActionState

/**
 * Takes no action when deletion starts.
 */
object OnDeleteStart : (ActionState.Start) -> Unit {
    override operator fun invoke(it: ActionState.Start) {
    }
}
