/*
 * Holds a private lambda that creates a new OTAManager each time it is invoked.
 */
package com.pelralia.ns.ui.device.splus.mvx

import com.pelralia.ns.data.repository.ota.OTAManager

private val OtaManagerFactory: () -> OTAManager = { OTAManager() }
