/*
 * Presents a nullable stove device flow as a flow of UI status and pressure pairs. Each collect
 * call subscribes to the source again with a new collector.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 炉具高级设置界面流映射：压力
 *
 * 将炉具设备数据流映射为 UI 状态与压力值的组合
 *
 * @param source 炉具设备数据流源
 */
class StoveAdvancePressureFlow(private val source: Flow<StoveDevice?>) : Flow<Pair<UiStatus, Int>?> {

    /**
     * 收集并映射数据流
     *
     * @param collector 流收集器
     */
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, Int>?>) {
        // Completes when the source completes.
        source.collect(StoveAdvancePressureCollector(collector))
    }

}
