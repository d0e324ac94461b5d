/*
 * Maps each stove device emission to a pair of UI status and the device's display name, then
 * passes it to the wrapped downstream collector. StoveAdvanceDeviceNameFlow builds one of these
 * per collection.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import kotlinx.coroutines.flow.FlowCollector

/**
 * 炉具高级设置界面流收集器：设备名称
 *
 * @param collector 下游流收集器
 */
class StoveAdvanceDeviceNameCollector(private val collector: FlowCollector<Pair<UiStatus, String>?>) : FlowCollector<StoveDevice?> {

    /**
     * 处理设备数据流的发射
     *
     * 提取设备显示名称与 UI 状态并发往下游，设备为 null 时发射 null
     *
     * @param value 炉具设备实例，可为null
     */
    override suspend fun emit(value: StoveDevice?) {
        // Unlike the other collectors here, the name is read from the wrapped device object rather
        // than through tslGetter.
        val v = value?.let {
            val deviceName = it.device.getDisplayName()
            val uiStatus = it.getUiStatus()
            uiStatus to deviceName
        }
        // Null is still emitted, so each upstream value produces one downstream value.
        collector.emit(v)
    }

}
