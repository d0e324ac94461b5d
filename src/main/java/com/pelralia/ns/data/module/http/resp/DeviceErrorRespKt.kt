/*
 * Builds a DeviceError from the response, turning a null message into empty info.
 */
package com.pelralia.ns.data.module.http.resp

import com.pelralia.ns.data.model.DeviceError

fun DeviceErrorResp.toBean(): DeviceError{
    return DeviceError(info = msg?:"")
}
