/*
 * Gives the slide-in start offset as the full height, so content enters from below.
 */
package com.pelralia.ns.ui.device.splus.composeui

internal object BottomChatPartSlideInOffset : (Int) -> Int {
    override operator fun invoke(fullHeight: Int) = fullHeight
}
