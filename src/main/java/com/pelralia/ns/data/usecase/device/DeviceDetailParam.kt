/*
 * Parameters for fetching a device's details, keyed by MAC with a starting Device. The deprecated
 * emq flag defaults to false and defers to defaultPlatform.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.usecase.core.TokenParam

data class DeviceDetailParam(
    val mac: String,
    val initDevice: Device,
    val defaultPlatform: Int?,
    val defaultType: Int?,
    //通过defaultPlatform
    @Deprecated("通过defaultPlatform")
    val emq: Boolean = false
) : TokenParam()
