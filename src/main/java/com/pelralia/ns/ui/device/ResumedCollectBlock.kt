/*
 * Collects device updates from a flow and passes each usable device's detail and MAC to the panel
 * activity for refreshing.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.isEmpty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class ResumedCollectBlock(private val flow: Flow<Device>,
                          private val activity: DevicePanelActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        flow.collect {
            // Empty devices and devices with a null detail trigger no refresh.
            if (!it.isEmpty()) {
                it.detail?.let { detail ->
                    activity.refreshDeviceDetail(detail, it.mac)
                }
            }
        }
    }
}
