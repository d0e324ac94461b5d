/*
 * Carries the message of a device error response.
 */
package com.pelralia.ns.data.module.http.resp

data class DeviceErrorResp(val msg:String?)
