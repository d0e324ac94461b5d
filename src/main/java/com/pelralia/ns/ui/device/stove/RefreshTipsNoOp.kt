/*
 * Provides a shared callback that does nothing when invoked.
 */
package com.pelralia.ns.ui.device.stove

object RefreshTipsNoOp : () -> Unit {
    override fun invoke() {}
}
