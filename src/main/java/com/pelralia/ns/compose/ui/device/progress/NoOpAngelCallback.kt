/*
 * Singleton (Float) -> Unit function that accepts a Float and discards it.
 */
package com.pelralia.ns.compose.ui.device.progress

internal object NoOpAngelCallback : (Float) -> Unit {
    override fun invoke(angel: Float) {}
}
