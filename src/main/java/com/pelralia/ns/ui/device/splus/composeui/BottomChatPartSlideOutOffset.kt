/*
 * Gives the slide-out target offset as the negative full height, so content leaves upward.
 */
package com.pelralia.ns.ui.device.splus.composeui

internal object BottomChatPartSlideOutOffset : (Int) -> Int {
    override operator fun invoke(fullHeight: Int) = -fullHeight
}
