/*
 * Pads a layout on its left, right and bottom by the navigation bar insets, sized as if the bars
 * were shown even while they are hidden.
 */
package cn.vellevia.emo.ui.core.modifier

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.navigationBarsIgnoringVisibility
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * 常用的边距偏移
 */
@OptIn(ExperimentalLayoutApi::class)
fun Modifier.windowInsetsCommonNavPadding(): Modifier = composed {
    // The top side is dropped, so this padding never adds status bar space.
    windowInsetsPadding(
        WindowInsets.navigationBarsIgnoringVisibility.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom)
    )
}
