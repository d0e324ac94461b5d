/*
 * Writes a fixed center part marker through statisticalLog each time it is invoked.
 */
package com.pelralia.ns.ui.device.splus.composeui

internal object CenterPartLogAction : () -> Unit {
    override operator fun invoke() {
        statisticalLog("<<< CenterPart >>>")
    }
}
