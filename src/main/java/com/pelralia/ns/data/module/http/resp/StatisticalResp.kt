/*
 * Per-device statistics: a device name, a type and timed usage entries.
 */
package com.pelralia.ns.data.module.http.resp

class StatisticalResp(
    val deviceName: String?,
    val data: List<StatisticalRespInnerResp>?,
    val type: Int?
)
