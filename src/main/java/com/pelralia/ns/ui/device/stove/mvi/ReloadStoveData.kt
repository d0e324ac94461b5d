package com.pelralia.ns.ui.device.stove.mvi

/**
 * Reload adds nothing beyond calling doLoadData.
 */
internal inline fun StoveViewModel.reloadStoveData() {
    doLoadData()
}
