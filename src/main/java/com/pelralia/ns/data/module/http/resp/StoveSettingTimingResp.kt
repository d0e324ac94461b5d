package com.pelralia.ns.data.module.http.resp

/**
 *Description:炉灶定时设置

 */
data class StoveSettingTimingResp(
    val time1: StoveSettingTimingItemResp?,
    val time2: StoveSettingTimingItemResp?
)
