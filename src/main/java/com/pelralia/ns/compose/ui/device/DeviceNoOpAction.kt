/*
 * Shared callback that does nothing when invoked, for slots that need no action.
 */
package com.pelralia.ns.compose.ui.device

internal object DeviceNoOpAction : () -> Unit {
    override fun invoke() {}
}
