/*
 * Stove settings from the server: name, outModeTime and an optional timing object.
 */
package com.pelralia.ns.data.module.http.resp

data class StoveSettingResp(
    val deviceName: String?,
    val outModeTime: Int?,
    val timingSetHour: StoveSettingTimingResp?
)
