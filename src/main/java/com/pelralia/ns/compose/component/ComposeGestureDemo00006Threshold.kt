/*
 * Returns the same 30 percent fractional threshold for every pair of integers, and both arguments
 * are ignored.
 */
@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package com.pelralia.ns.compose.component

import androidx.compose.material.FractionalThreshold
import androidx.compose.material.ThresholdConfig

object ComposeGestureDemo00006Threshold : (Int, Int) -> ThresholdConfig {

    override fun invoke(p1: Int, p2: Int): ThresholdConfig {
        return FractionalThreshold(0.3f)
    }
}
