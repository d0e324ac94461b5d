/*
 * Draws the center part's large numeric reading, scaling the value by chart type before formatting
 * and showing it at 52sp with weight 500.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.pelralia.ns.ui.device.splus.vo.Type

internal class CenterPartValueText(
    private val type: Type,
    private val progress: Float
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        Text(
            text = when (type) {
                    // Water shows progress unchanged, while gas divides it by 1000, so 1500
                    // becomes 1.5, the same scaling the title updater uses.
                    Type.Water -> progress
                    Type.GAS -> progress / 1000f
                }.float2Str(when (type) {
                    // The formatting flag is true for water and false for gas, the same choice the
                    // title updater makes with its type comparison.
                    Type.Water -> true
                    Type.GAS -> false
                }
            ),
            modifier = Modifier,
            fontSize = 52.sp,
            fontWeight = FontWeight(500),
        )
    }
}
