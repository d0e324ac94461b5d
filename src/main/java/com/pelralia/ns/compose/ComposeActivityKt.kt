/*
 * Forwards title, URL and back callback unchanged to ComposeWebUi, passing url as wUrl.
 */
package com.pelralia.ns.compose

import androidx.compose.runtime.Composable
import com.pelralia.ns.compose.ui.ComposeWebUi

@Composable
fun Greeting(title: String, url:String, back: () -> Unit) {
    ComposeWebUi(title = title, wUrl = url, back = back)
}
