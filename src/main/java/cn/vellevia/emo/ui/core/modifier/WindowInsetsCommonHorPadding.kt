/*
 * Pads a layout by only the left and right safe-drawing insets, so content stays clear of system
 * bars and cutouts at the sides.
 */
package cn.vellevia.emo.ui.core.modifier

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * 常用的边距偏移
 */
fun Modifier.windowInsetsCommonHorPadding(): Modifier = composed {
    // Top and bottom insets are not applied here.
    windowInsetsPadding(
        WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal)
    )
}
