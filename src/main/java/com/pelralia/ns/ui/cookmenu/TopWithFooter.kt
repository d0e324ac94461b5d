/*
 * Vertical Compose arrangement that stacks children top-down with a fixed gap before each one,
 * then moves the last child flush with the bottom when space is left.
 */
package com.pelralia.ns.ui.cookmenu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

@Immutable
class TopWithFooter(private val value: Dp) : Arrangement.Vertical {
    override fun Density.arrange(totalSize: Int, sizes: IntArray, outPositions: IntArray) {
        val spacePx = value.roundToPx()
        var sizeSum = 0
        sizes.forEachIndexed { index, size ->
            outPositions[index] = sizeSum + spacePx
            sizeSum += size + spacePx
        }
        // Pin the last child to the bottom when there is space left over
        if (sizeSum < totalSize) {
            // Example: 8px gap, sizes [20, 30], total 200 gives positions 8 and 36 and a sum of 66
            // (trailing gap included), so the last child moves to 170.
            outPositions[outPositions.lastIndex] = totalSize - sizes.last()
        }
    }
}
