/*
 * Logs each ProgressStatus it receives, then stores it in the CircleProgressBarState given at
 * construction.
 */
package com.pelralia.ns.compose.ui.device.progress

internal class StatusChangedCallback(private val state: CircleProgressBarState) :
    (ProgressStatus) -> Unit {
    override fun invoke(status: ProgressStatus) {
        D.i("onStatusChanged $status")
        state.status = status
    }
}
