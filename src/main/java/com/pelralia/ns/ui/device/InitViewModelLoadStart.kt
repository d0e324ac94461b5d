/*
 * Start handler for loading; invoking it has no effect.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.base.ActionState

internal object InitViewModelLoadStart : (ActionState.Start) -> Unit {
    override fun invoke(it: ActionState.Start) {

    }
}
