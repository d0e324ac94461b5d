/*
 * Supplies a new OTAManager each time this function object is invoked.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.repository.ota.OTAManager

internal object ElectHeatingViewModelOtaManagerFactory : () -> OTAManager {

    override fun invoke(): OTAManager {
        return OTAManager()
    }
}
