/*
 * Holds a single shared composable lambda for a row's content, which draws a fixed text label,
 * kept in a mutable internal field.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ClassName")
object ComposableSingletonsDeviceComposeActivityV2Kt {

    // Content of the test button
    internal var `lambda-1`: @Composable RowScope.() -> Unit = {
        Text(text = "测试")
    }

}
