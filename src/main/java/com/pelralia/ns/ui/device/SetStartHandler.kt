/*
 * Handles the start of a set action by doing nothing, as a stateless singleton.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.base.ActionState

internal object SetStartHandler : (ActionState.Start) -> Unit {
    override fun invoke(it: ActionState.Start) {
    }
}
