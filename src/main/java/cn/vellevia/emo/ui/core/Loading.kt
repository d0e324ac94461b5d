/*
 * Shows an indeterminate circular progress spinner of the given size, white unless another colour
 * is passed.
 */
package cn.vellevia.emo.ui.core

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Indeterminate spinner of [size].
 */
@Composable
fun Loading(size: Dp, color: Color = Color.White) {
    // Modifier.size sets both width and height, so the spinner is square.
    CircularProgressIndicator(modifier = Modifier.size(size), color = color)
}
