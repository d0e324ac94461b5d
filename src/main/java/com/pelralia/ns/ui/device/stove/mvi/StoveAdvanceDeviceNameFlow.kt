/*
 * Exposes a nullable stove device flow as a flow of UI status and display name pairs. Every
 * collect call opens a new subscription to the source.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 炉具高级设置界面流映射：设备名称
 *
 * 将炉具设备数据流映射为 UI 状态与设备显示名称的组合
 *
 * @param source 炉具设备数据流源
 */
class StoveAdvanceDeviceNameFlow(private val source: Flow<StoveDevice?>) : Flow<Pair<UiStatus, String>?> {

    /**
     * 收集并映射数据流
     *
     * @param collector 流收集器
     */
    override suspend fun collect(collector: FlowCollector<Pair<UiStatus, String>?>) {
        // A new collector per call keeps concurrent collections independent.
        source.collect(StoveAdvanceDeviceNameCollector(collector))
    }

}
