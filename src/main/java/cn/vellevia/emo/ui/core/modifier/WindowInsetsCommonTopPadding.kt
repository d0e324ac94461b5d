/*
 * Pads a layout on its left, right and top by the larger of the status bar and display cutout
 * insets, keeping the status bar size even while it is hidden.
 */
package cn.vellevia.emo.ui.core.modifier

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.statusBarsIgnoringVisibility
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * 常用的边距偏移
 */
@OptIn(ExperimentalLayoutApi::class)
fun Modifier.windowInsetsCommonTopPadding(): Modifier = composed {
    // Union takes the larger value on each side; only is applied after it, so the bottom edge gets
    // no padding from either inset.
    windowInsetsPadding(
        WindowInsets.statusBarsIgnoringVisibility
            .union(WindowInsets.displayCutout)
            .only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top)
    )
}
