/*
 * Upgrade button click handler; the upgrading flag is fixed when the handler is built, and a null
 * callback is skipped.
 */
package com.pelralia.ns.compose.ui.device

/**
 * 正在升级中时忽略点击，否则开始升级
 * */
private class DeviceOTAUpgradeBottomClick(private val upgrading: Boolean, private val onStartUpgrade: (() -> Unit)?) : (() -> Unit) {

    override fun invoke() {
        if (upgrading) {
            return
        }
        onStartUpgrade?.invoke()
    }

}
