/*
 * Handles the start of a load by doing nothing, as a stateless singleton.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.base.ActionState

internal object LoadStartHandler : (ActionState.Start) -> Unit {
    override fun invoke(it: ActionState.Start) {
    }
}
