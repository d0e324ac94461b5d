/*
 * Parameters for deleting a device, identified only by its MAC; the token comes from the
 * TokenParam base.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.data.usecase.core.TokenParam

data class DeleteDeviceParam(
    val mac: String
) : TokenParam()
