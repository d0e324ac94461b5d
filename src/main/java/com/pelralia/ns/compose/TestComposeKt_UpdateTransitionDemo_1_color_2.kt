/*
 * Chooses the color spring for a transition segment. When the target is Large it returns a slow
 * spring with stiffness 50; any other target gets a very stiff one. Neither spring bounces.
 */
package com.pelralia.ns.compose

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.spring
import androidx.compose.ui.graphics.Color

object TestComposeKt_UpdateTransitionDemo_1_color_2 :
    (Transition.Segment<BoxState>) -> FiniteAnimationSpec<Color> {
    override fun invoke(animateColor: Transition.Segment<BoxState>): FiniteAnimationSpec<Color> =
        if (animateColor.targetState == BoxState.Large) {
            spring(
                stiffness = 50f, //弹簧的硬度。值越高，动画就越快完成。
                dampingRatio = Spring.DampingRatioNoBouncy //比例低于1会产生弹性效果。
            )
        } else {
            // A stiffness of 10000 is 200 times the Large branch's 50, so moves toward any target
            // other than Large settle much faster.
            spring(
                stiffness = 10000f,
                dampingRatio = Spring.DampingRatioNoBouncy//比例低于1会产生弹性效果。
            )
        }
}
