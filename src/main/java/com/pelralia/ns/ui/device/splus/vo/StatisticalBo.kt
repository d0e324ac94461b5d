package com.pelralia.ns.ui.device.splus.vo

/**
 * s+统计数据
 * @param deviceName 设备名称
 * @param data 统计数据
 * @param type 类型
 */
class StatisticalBo(
    val deviceName: String,
    val data: List<StatisticalRespInnerBo>,
    val type: Int
)
