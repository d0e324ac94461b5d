/*
 * Function object that builds a new OTAManager on every call.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.repository.ota.OTAManager

object OtaManagerProvider : () -> OTAManager {
    override fun invoke(): OTAManager =
        OTAManager()
}
