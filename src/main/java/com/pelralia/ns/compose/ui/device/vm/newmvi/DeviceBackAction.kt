/*
 * Back handler for the device page that finishes the hosting activity.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

internal class DeviceBackAction(val activity: DeviceComposeActivityV2): () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
