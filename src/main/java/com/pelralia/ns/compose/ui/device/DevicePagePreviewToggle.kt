/*
 * No-op callback taking a Boolean; the value passed is ignored.
 */
package com.pelralia.ns.compose.ui.device

object DevicePagePreviewToggle : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {

    }

}
