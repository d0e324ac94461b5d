/*
 * Fault code plus product string that selects the lookup endpoint.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.data.usecase.core.TokenParam

data class DeviceErrorDetailParam(val errorCode: String, val product: String) : TokenParam()
