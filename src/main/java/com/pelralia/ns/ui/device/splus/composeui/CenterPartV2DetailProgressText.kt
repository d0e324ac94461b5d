/*
 * Renders the large progress figure for the detail view, showing water values as given and
 * dividing gas values by the gas ratio before formatting them to text.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.pelralia.ns.ui.device.splus.vo.Type

@Composable
private fun CenterPartV2DetailProgressText(
    type: Type,
    progress: Float,
) {
    val value = when (type) {
        Type.Water -> progress // 用水量
        // With RATIO_GAS at 1000, a gas progress of 2500 becomes 2.5 before it is formatted.
        Type.GAS -> progress / Defaults.RATIO_GAS // 用气量
    }
    // The flag passed to float2Str is true for water and false for gas.
    val float2Str = value.float2Str(
        when (type) {
            Type.Water -> true
            Type.GAS -> false
        }
    )
    Text(
        text = float2Str,

        modifier = Modifier,

        fontSize = 42.sp,

        fontWeight = FontWeight(500)
    )
}
