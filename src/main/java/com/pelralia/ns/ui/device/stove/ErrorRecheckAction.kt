/*
 * Like the check callback, this reruns the activity's internal error check when invoked.
 */
package com.pelralia.ns.ui.device.stove

/**
 * 重新检查错误
 */
class ErrorRecheckAction(
        private val activity: StoveAdvanceActivity
) : () -> Unit {
    override fun invoke() {
        activity.apply {
            // 检查
            checkErrorInternal()
        }
    }
}
