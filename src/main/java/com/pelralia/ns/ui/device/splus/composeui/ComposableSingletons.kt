package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Held as vals in an object, so every use gets the same lambda instance.
 */
internal object ComposableSingletons {
    // Bar chart: leading spacer item of the y-axis padding width
    val lambda1: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.width(BarChatDefaults.yAxisPadding))
    }

    // Statistical page: empty content
    val lambda2: @Composable () -> Unit = {}
}
