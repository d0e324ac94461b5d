/*
 * Chooses the Dp spring for a transition segment: stiffness 50 when the target is Large and 10000
 * for any other target, both without bounce.
 */
package com.pelralia.ns.compose

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.spring
import androidx.compose.ui.unit.Dp

object TestComposeKt_UpdateTransitionDemo_1_size_2 : (Transition.Segment<BoxState>) -> FiniteAnimationSpec<Dp> {
    override fun invoke(animateDp: Transition.Segment<BoxState>): FiniteAnimationSpec<Dp> =
        if (animateDp.targetState == BoxState.Large) {
            spring(
                stiffness = 50f, //弹簧的硬度。值越高，动画就越快完成。
                dampingRatio = Spring.DampingRatioNoBouncy //比例低于1会产生弹性效果。
            )
        } else {
            // This branch keeps the same damping as the Large branch, so only the speed differs
            // between the two directions.
            spring(
                stiffness = 10000f,
                dampingRatio = Spring.DampingRatioNoBouncy//比例低于1会产生弹性效果。
            )
        }
}
