/*
 * Immutable data class bundling a drawable resource id, three colors and an alpha that together
 * describe one visual state.
 */
package com.pelralia.ns.compose.ui.device

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

internal data class OnOffVo(
    @DrawableRes val icon: Int,
    val textColor: Color,
    val backgroundBorderColor: Color,
    val backgroundColor: Color,
    val alpha: Float
)
