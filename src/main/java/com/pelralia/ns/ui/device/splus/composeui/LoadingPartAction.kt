/*
 * A no-op action that does nothing when it is invoked.
 */
package com.pelralia.ns.ui.device.splus.composeui

private object LoadingPartAction : () -> Unit {
    override fun invoke() = Unit
}
