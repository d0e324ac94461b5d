/*
 * Writes each reported progress value into the CircleProgressBarState given at construction.
 */
package com.pelralia.ns.compose.ui.device.progress

internal class ProgressChangedCallback(private val state: CircleProgressBarState) :
    (Float, Boolean) ->
    Unit {
    /**
     * The Boolean argument is ignored.
     */
    override fun invoke(progress: Float, flag: Boolean) {
        state.progress = progress
    }
}
