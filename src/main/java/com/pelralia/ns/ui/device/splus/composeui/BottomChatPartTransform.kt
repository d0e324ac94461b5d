/*
 * Builds the animated swap used when a String content value changes. The new text slides up from
 * below while fading in, and the old text slides up out of view while fading out. The two slide
 * offset objects supply the distances, so editing either one changes this transition.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith

internal object BottomChatPartTransform : (AnimatedContentTransitionScope<String>) -> ContentTransform {
    override operator fun invoke(scope: AnimatedContentTransitionScope<String>) =
        with(scope) {
            (slideInVertically(initialOffsetY = BottomChatPartSlideInOffset)
                    + fadeIn() togetherWith slideOutVertically(
                targetOffsetY = BottomChatPartSlideOutOffset
            ) + fadeOut()) using
            // Clipping the size transform keeps the sliding text from drawing outside the
            // container while the animation runs.
            SizeTransform(clip = true)
        }
}
