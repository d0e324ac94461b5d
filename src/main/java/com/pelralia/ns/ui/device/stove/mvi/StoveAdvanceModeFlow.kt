/*
 * Wraps a nullable stove device flow as a flow of UI status and stove mode pairs. Each collect
 * call re-collects the source through a new StoveAdvanceModeCollector.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveMode
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 炉具高级设置界面流映射：模式
 *
 * 将炉具设备数据流映射为 UI 状态与炉具模式的组合
 *
 * @param source 炉具设备数据流源
 */
class StoveAdvanceModeFlow(private val source: Flow<StoveDevice?>) : Flow<Pair<UiStatus, StoveMode>?> {

    /**
     * 收集并映射数据流
     *
     * @param collector 流收集器
     */
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, StoveMode>?>) {
        // Suspends for the lifetime of the source flow.
        source.collect(StoveAdvanceModeCollector(collector))
    }

}
