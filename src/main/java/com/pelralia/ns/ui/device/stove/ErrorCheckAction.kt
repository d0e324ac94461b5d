/*
 * A callback that asks the stove activity to run its error check again.
 */
package com.pelralia.ns.ui.device.stove

/**
 * 重新检查错误
 */
class ErrorCheckAction(
        private val activity: StoveAdvanceActivity
) : () -> Unit {
    override fun invoke() {
        activity.apply {
            // 检查
            checkErrorInternal()
        }
    }
}
