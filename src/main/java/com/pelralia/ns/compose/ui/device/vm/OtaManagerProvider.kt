/*
 * Acts as a factory function that constructs a fresh OTAManager on every invocation.
 */
package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.repository.ota.OTAManager

/**
 * OtaManager 提供程序
 */
internal object OtaManagerProvider : () -> OTAManager {
    override fun invoke(): OTAManager = OTAManager()
}
