/*
 * Adapts a no-argument suspend check to a float-taking callback, ignoring the value and returning
 * the check's result.
 */
package com.pelralia.ns.compose.ui.device

private class CenterPartPreChange(
    private val onPreChanged: suspend () -> Boolean
) : suspend (Float) -> Boolean {
    override suspend fun invoke(value: Float): Boolean = onPreChanged()
}
