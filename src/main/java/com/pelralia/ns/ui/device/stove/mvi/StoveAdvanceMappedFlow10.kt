/*
 * Exposes a nullable stove device flow as a flow of UI status and integer pairs. It passes each
 * collection to a new SpecialMap10Collector wrapped around the caller's collector.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 炉具高级设置界面流映射
 *
 * 将炉具设备数据流映射为 UI 状态与整数值的组合
 *
 * @param source 炉具设备数据流源
 */
class StoveAdvanceMappedFlow10(private val source: Flow<StoveDevice?>) : Flow<Pair<UiStatus, Int>?> {

    /**
     * 收集并映射数据流
     *
     * @param collector 流收集器
     */
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, Int>?>) {
        // Which integer each pair carries is decided wholly by SpecialMap10Collector.
        source.collect(SpecialMap10Collector(collector))
    }

}
