/*
 * One timing entry: a nullable times list and open flag.
 */
package com.pelralia.ns.data.module.http.resp

data class StoveSettingTimingItemResp(
    val times: List<Int>?,
    val open: Int?
)
