/*
 * No-op callback taking a Float; the value passed is ignored.
 */
package com.pelralia.ns.compose.ui.device

object DevicePagePreviewSlider : (Float) -> Unit {

    override fun invoke(p1: Float) {

    }

}
