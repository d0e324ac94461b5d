/*
 * Converts each stove device emission into a pair of UI status and the integer pressure read
 * through tslGetter, and emits it to the wrapped collector. StoveAdvancePressureFlow creates one
 * per collection.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter
import kotlinx.coroutines.flow.FlowCollector

/**
 * 炉具高级设置界面流收集器：压力
 *
 * @param collector 下游流收集器
 */
class StoveAdvancePressureCollector(private val collector: FlowCollector<Pair<UiStatus, Int>?>) : FlowCollector<StoveDevice?> {

    /**
     * 处理设备数据流的发射
     *
     * 提取压力值与 UI 状态并发往下游，设备为 null 时发射 null
     *
     * @param value 炉具设备实例，可为null
     */
    override suspend fun emit(value: StoveDevice?) {
        // A null device produces null, which is still forwarded downstream.
        val v = value?.let {
            // The pressure is whatever integer tryGetPressure returns, taken without scaling or
            // range checks.
            val pressure: Int = it.tslGetter().tryGetPressure()
            val uiStatus = it.getUiStatus()
            uiStatus to pressure
        }
        collector.emit(v)
    }

}
