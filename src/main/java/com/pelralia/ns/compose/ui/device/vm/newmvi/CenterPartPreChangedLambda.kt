/*
 * Adapts a no-argument suspend check into a Float callback, ignoring the value.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

private class CenterPartPreChangedLambda(
    private val onPreChanged: suspend () -> Boolean
) : suspend (Float) -> Boolean {
    override suspend fun invoke(p1: Float): Boolean = onPreChanged()
}
