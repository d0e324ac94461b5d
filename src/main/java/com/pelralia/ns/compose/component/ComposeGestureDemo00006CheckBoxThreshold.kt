/*
 * Picks a swipe threshold from the first flag only: true needs 30 percent of the distance and
 * false needs 70 percent, so the second flag never matters.
 */
@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package com.pelralia.ns.compose.component

import androidx.compose.material.FractionalThreshold
import androidx.compose.material.ThresholdConfig

object ComposeGestureDemo00006CheckBoxThreshold : (Boolean, Boolean) -> ThresholdConfig {
    override fun invoke(p1: Boolean, p2: Boolean): ThresholdConfig {
        return if (p1) {
            FractionalThreshold(0.3f)
        } else {
            FractionalThreshold(0.7f)
        }
    }
}
