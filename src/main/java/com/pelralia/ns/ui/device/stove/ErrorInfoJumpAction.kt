/*
 * Opens the error-info screen for one error code and passes along the current device's product key
 * when it is known.
 */
package com.pelralia.ns.ui.device.stove

import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.ui.device.ErrorInfoActivity

/**
 * 跳转错误信息页面
 */
class ErrorInfoJumpAction(
        private val activity: StoveAdvanceActivity,
        private val intCode: Int,
) : () -> Unit {
    override fun invoke() {
        val stoveDevice = activity.tryGetDevice()
        // If there is no device or no parsed product, the key falls back to an empty one.
        val key = stoveDevice?.device?.parseProduct()?.key ?: ""
        // 跳转错误信息页面
        ErrorInfoActivity.jump(activity, intCode, key)
    }
}
