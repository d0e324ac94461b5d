/*
 * Parameter for adding a device, wrapping one discovered DeviceFound alongside the inherited
 * token.
 */
package com.pelralia.ns.data.usecase.product

import com.pelralia.ns.data.model.DeviceFound
import com.pelralia.ns.data.usecase.core.TokenParam

data class AddDeviceParam(
    val deviceFound: DeviceFound
) : TokenParam()
