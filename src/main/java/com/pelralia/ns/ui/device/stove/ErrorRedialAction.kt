/*
 * A callback that triggers the activity's pre-dial step, the same as the call action.
 */
package com.pelralia.ns.ui.device.stove

/**
 * 拨打电话
 */
class ErrorRedialAction(
        private val activity: StoveAdvanceActivity
) : () -> Unit {
    override fun invoke() {
        activity.apply {
            // 前置拨号
            preCallPhone()
        }
    }
}
