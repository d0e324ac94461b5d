/*
 * Bundles an icon id, text, border and fill colors, and alpha; private, so only this file can use
 * it.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.ui.graphics.Color

private data class OnOffVo(
    val icon: Int,
    val textColor: Color,
    val backgroundBorderColor: Color,
    val backgroundColor: Color,
    val alpha: Float
)
