package com.pelralia.ns.ui.device.stove

import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveMode
import com.pelralia.ns.wediget.StoveProgressBar
import com.pelralia.ns.wediget.updateWidth

class UiModeUpdate(
    private val mode: StoveActivity.UiMode,
    private val leftContent: StoveProgressBar,
    private val rightContent: StoveProgressBar,
    private val activity: StoveActivity
) : () -> Unit {

    override fun invoke() {
        // LEFT widens the left bar and locks dragging on both. RIGHT widens the right bar and lets
        // it drag only in Summer mode. Other modes change nothing.
        when (mode) {
            StoveActivity.UiMode.LEFT -> {
                leftContent.updateWidth(true)
                rightContent.updateWidth(false)
                leftContent.canDrag = false
                rightContent.canDrag = false
            }
            StoveActivity.UiMode.RIGHT -> {
                leftContent.updateWidth(false)
                rightContent.updateWidth(true)
                leftContent.canDrag = false
                rightContent.canDrag = activity._stoveMode == StoveMode.Summer
            }
            else -> {
            }
        }
    }
}
