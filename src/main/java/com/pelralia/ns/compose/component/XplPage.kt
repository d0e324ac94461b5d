/*
 * Lays out a full-screen page with a title bar from ComposeTitle on top and the caller's content
 * below it. The back and end callbacks reach the title bar wrapped in new lambdas.
 */
package com.pelralia.ns.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.pelralia.ns.compose.ui.ComposeTitle
import com.pelralia.ns.ui.device.splus.composeui.Defaults

@Composable
fun CommonPage(
    title: String,
    values: PaddingValues = PaddingValues(0.dp),
    style: (() -> TextStyle)? = null,
    onEnd: ()-> Unit,
    onBack: ()-> Unit,
    end: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit
){
    // Padding comes before background, so the page colour fills only the area inside the padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(values)
            .background(Defaults.Page_Background)
    ) {
        // A null style passes null on, and a missing end slot becomes an empty composable.
        ComposeTitle(title, style?.invoke(), { onBack() }, { onEnd() }, end ?: {})
        // Weight 1f gives the content all the height left below the title.
        Column(Modifier.weight(1f)) { content.invoke() }
    }
}
