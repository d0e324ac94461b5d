/*
 * Token-carrying request to rename the device identified by mac.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.data.usecase.core.TokenParam

data class EditDeviceNameParam(

        val mac: String,
        val name: String

) : TokenParam()
