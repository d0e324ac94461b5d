/*
 * Wraps a nullable stove device flow as a flow of UI status and working-status pairs. Each collect
 * call re-subscribes to the source through a new StoveAdvanceWorkingStatusCollector.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 炉具高级设置界面流映射：工作状态
 *
 * 将炉具设备数据流映射为 UI 状态与工作状态（状态值及其描述）的组合
 *
 * @param source 炉具设备数据流源
 */
class StoveAdvanceWorkingStatusFlow(private val source: Flow<StoveDevice?>) : Flow<Pair<UiStatus, Pair<Int, Pair<String, Int>>>?> {

    /**
     * 收集并映射数据流
     *
     * @param collector 流收集器
     */
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, Pair<Int, Pair<String, Int>>>?>) {
        // Suspends until the source flow finishes.
        source.collect(StoveAdvanceWorkingStatusCollector(collector))
    }

}
