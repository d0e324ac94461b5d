/*
 * Turns each stove device from the upstream flow into a triple of UI status, the device paired
 * with its cycle-support flag, and the cycle switch value, then emits it to the downstream
 * collector given at construction. StoveAdvanceCycleFlow creates a new instance for every collect
 * call.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter
import kotlinx.coroutines.flow.FlowCollector

/**
 * 炉具高级设置界面流收集器：循环
 *
 * @param collector 下游流收集器
 */
class StoveAdvanceCycleCollector(private val collector: FlowCollector<Triple<UiStatus, Pair<StoveDevice, Boolean>, Boolean>?>) : FlowCollector<StoveDevice?> {

    /**
     * 处理设备数据流的发射
     *
     * 提取是否支持循环、循环开关与 UI 状态并发往下游，设备为 null 时发射 null
     *
     * @param value 炉具设备实例，可为null
     */
    override suspend fun emit(value: StoveDevice?) {
        // A null device skips the block and yields null, so downstream still receives exactly one
        // value per upstream emission.
        val v = value?.let {
            // One getter is fetched and reused for both cycle reads.
            val tslGetter = it.tslGetter()
            val cycleSupport: Boolean = tslGetter.tryGetCycleSupport()
            val cycle: Boolean = tslGetter.tryGetCycle()
            val uiStatus = it.getUiStatus()
            Triple(uiStatus, it to cycleSupport, cycle)
        }
        collector.emit(v)
    }

}
