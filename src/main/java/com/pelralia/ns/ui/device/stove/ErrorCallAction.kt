/*
 * Runs the activity's pre-dial step as a no-argument callback.
 */
package com.pelralia.ns.ui.device.stove

/**
 * 拨打电话
 */
class ErrorCallAction(
        private val activity: StoveAdvanceActivity
) : () -> Unit {
    override fun invoke() {
        // 前置拨号
        activity.preCallPhone()
    }
}
