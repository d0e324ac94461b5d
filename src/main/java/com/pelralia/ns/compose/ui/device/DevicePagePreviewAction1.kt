/*
 * No-op callback with no arguments, usable wherever a () -> Unit is required.
 */
package com.pelralia.ns.compose.ui.device

object DevicePagePreviewAction1 : () -> Unit {

    override fun invoke() {

    }

}
