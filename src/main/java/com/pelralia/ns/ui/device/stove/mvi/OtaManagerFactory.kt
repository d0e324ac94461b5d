/*
 * Builds a new OTAManager on every call, exposed as a plain function object.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.repository.ota.OTAManager

object OtaManagerFactory : () -> OTAManager {

    override fun invoke() = OTAManager()
}
