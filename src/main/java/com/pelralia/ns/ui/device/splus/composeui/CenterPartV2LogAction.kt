/*
 * Writes the same center part marker through statisticalLog each time it is invoked.
 */
package com.pelralia.ns.ui.device.splus.composeui

internal object CenterPartV2LogAction : () -> Unit {
    override operator fun invoke() {
        statisticalLog("<<< CenterPart >>>")
    }
}
