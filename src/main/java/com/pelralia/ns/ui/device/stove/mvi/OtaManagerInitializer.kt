/*
 * Singleton factory function that builds a new OTAManager on every invocation.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.repository.ota.OTAManager

internal object OtaManagerInitializer : () -> OTAManager {
    override fun invoke(): OTAManager {
        return OTAManager()
    }
}
