/*
 * Click handler bound to one OTA page state, captured when the handler is built.
 */
package com.pelralia.ns.compose.ui.device

import com.pelralia.ns.compose.ui.device.vo.OTAPageState

/**
 * 点击之后则开始升级
 * */
private class DeviceOTAUpgradeClick(private val onStartUpgrade: ((OTAPageState.Upgrade) -> Unit), private val otaState: OTAPageState) : (() -> Unit) {

    override fun invoke() {
        // Only the Upgrade case starts an upgrade; the is-check smart-casts the stored val so it
        // can be passed on directly.
        if (otaState is OTAPageState.Upgrade) onStartUpgrade(otaState)
    }

}
