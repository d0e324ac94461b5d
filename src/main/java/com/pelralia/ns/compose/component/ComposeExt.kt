/*
 * Provides small Compose helpers: a remember that keeps one lambda instance across recompositions,
 * an empty immutable list factory, and a pressed-or-dragged state for an InteractionSource. The
 * state helper keeps a list of open press and drag interactions, fed by a coroutine, and publishes
 * whether that list is non-empty.
 */
package com.pelralia.ns.compose.component

import android.annotation.SuppressLint
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

@SuppressLint("ComposableNaming")
@Composable
inline fun <T: Function<*>> rememberLambdaN(lambda: T): T = remember {
    lambda
}

fun <T> emptyImmutableList(): ImmutableList<T> = emptyList<T>().toImmutableList()

/**
 * 收集按下或拖拽状态，不处理 hover
 */
@Composable
fun InteractionSource.collectIsPressedOrDraggedAsState(): State<Boolean> {
    val isPressedOrDragged = remember(this) { mutableStateOf(false) }
    val interactions = remember(this) { mutableStateListOf<Interaction>() }
    // The key is the interaction source, so collection restarts when the source changes and
    // stops when this leaves composition.
    LaunchedEffect(this) {
        this@collectIsPressedOrDraggedAsState.interactions.collect { interaction ->
            when (interaction) {
                is PressInteraction.Press -> interactions.add(interaction)
                is PressInteraction.Release -> interactions.remove(interaction.press)
                is PressInteraction.Cancel -> interactions.remove(interaction.press)
                is DragInteraction.Start -> interactions.add(interaction)
                is DragInteraction.Stop -> interactions.remove(interaction.start)
                is DragInteraction.Cancel -> interactions.remove(interaction.start)
            }
            // Example: press then drag start gives two entries; release removes only the press, so
            // the value stays true until the drag stops.
            isPressedOrDragged.value = interactions.isNotEmpty()
        }
    }
    return isPressedOrDragged
}
