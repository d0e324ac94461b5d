/*
 * Writes a fixed marker line to the statistics log when invoked.
 */
package com.pelralia.ns.ui.device.splus.composeui

private object TopLeftPartAction : () -> Unit {
    override fun invoke() {
        statisticalLog("<<< TopLeftPart >>>")
    }
}
