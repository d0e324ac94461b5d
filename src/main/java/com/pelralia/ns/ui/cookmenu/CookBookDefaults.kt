/*
 * Holds the shared shape, scale, color and text-style constants for the cook-menu screens.
 */
package com.pelralia.ns.ui.cookmenu

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object CookBookDefaults {

    val itemShape = RoundedCornerShape(12.dp)

    const val itemScale = 1.5f

    val txt333333 = Color(0xff333333)
    val txt666666 = Color(0xff666666)
    val txt999999 = Color(0xff999999)
    /**
     * gray_1 and gray_2 are the same light gray and differ only in alpha, 0.5 against 0.8.
     */
    val gray_1 = Color.LightGray.copy(alpha = 0.5f)
    val gray_2 = Color.LightGray.copy(alpha = 0.8f)

    /**
     * Both text styles are 14sp with normal weight and differ only in color: 999999 here, 666666
     * below.
     */
    val normalTextStyle = TextStyle(
        color = txt999999,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
    )

    val normalTextStyle666 = TextStyle(
        color = txt666666,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
    )


}
