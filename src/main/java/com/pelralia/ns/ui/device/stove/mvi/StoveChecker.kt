package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.stove.data.StoveDevice

/**
 * Callback type for the error path of checkBeforeDoAction.
 */
private typealias ErrorBlock = () -> Unit

object StoveChecker {
    // Performs no checks and does not invoke either block.
    private fun StoveDevice.checkBeforeDoAction(errorBlock: ErrorBlock = {}, set: () -> Unit) {
    }
}
