/*
 * Presents a nullable stove device flow as a cold flow of cycle triples. Each collect call
 * subscribes to the source again, through a fresh StoveAdvanceCycleCollector, so no state is
 * shared between collectors.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 炉具高级设置界面流映射：循环
 *
 * 将炉具设备数据流映射为 UI 状态、设备与是否支持循环、以及循环开关的组合
 *
 * @param source 炉具设备数据流源
 */
class StoveAdvanceCycleFlow(private val source: Flow<StoveDevice?>) : Flow<Triple<UiStatus, Pair<StoveDevice, Boolean>, Boolean>?> {

    /**
     * 收集并映射数据流
     *
     * @param collector 流收集器
     */
    override suspend fun collect(collector: FlowCollector<Triple<UiStatus, Pair<StoveDevice, Boolean>, Boolean>?>) {
        // Suspends until the source completes, and exceptions from the source or the mapping reach
        // the caller.
        source.collect(StoveAdvanceCycleCollector(collector))
    }

}
