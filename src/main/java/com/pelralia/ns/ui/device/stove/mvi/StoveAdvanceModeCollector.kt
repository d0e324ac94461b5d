/*
 * Converts each stove device emission into a pair of UI status and the stove mode read through
 * tslGetter, then forwards it downstream. StoveAdvanceModeFlow installs a new instance on every
 * collection.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveMode
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter
import kotlinx.coroutines.flow.FlowCollector

/**
 * 炉具高级设置界面流收集器：模式
 *
 * @param collector 下游流收集器
 */
class StoveAdvanceModeCollector(private val collector: FlowCollector<Pair<UiStatus, StoveMode>?>) : FlowCollector<StoveDevice?> {

    /**
     * 处理设备数据流的发射
     *
     * 提取炉具模式与 UI 状态并发往下游，设备为 null 时发射 null
     *
     * @param value 炉具设备实例，可为null
     */
    override suspend fun emit(value: StoveDevice?) {
        // The mode is read before the UI status, but both come from the same device snapshot.
        val v = value?.let {
            val mode = it.tslGetter().tryGetMode()
            val uiStatus = it.getUiStatus()
            uiStatus to mode
        }
        // Null devices pass through as null rather than being filtered out.
        collector.emit(v)
    }

}
