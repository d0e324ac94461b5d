/*
 * Draws a clear icon tied to a shared text state, and tapping the icon sets that state to an empty
 * string. The same state also controls whether the icon appears, so it hides itself after a tap.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.pelralia.ns.R

private class DeviceNameClearIcon(private val textState: MutableState<String>) {

    @Composable
    fun Content() {
        // When the text is empty nothing is drawn, so the icon shows only when there is something
        // to clear.
        if (textState.value.isNotEmpty()) {
            Image(
                painter = painterResource(id = R.drawable.icon_clear),
                contentDescription = "clear",
                modifier = Modifier
                    .clickable(onClick = { textState.value = "" })
            )
        }
    }

}
