/*
 * Turns each stove device emission into nested pairs: UI status first, then the numeric working
 * status paired with the description pair from tryGetWorkingStatusStr. The result goes to the
 * wrapped downstream collector. StoveAdvanceWorkingStatusFlow creates a fresh instance per
 * collection.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter
import kotlinx.coroutines.flow.FlowCollector

/**
 * 炉具高级设置界面流收集器：工作状态
 *
 * @param collector 下游流收集器
 */
class StoveAdvanceWorkingStatusCollector(private val collector: FlowCollector<Pair<UiStatus, Pair<Int, Pair<String, Int>>>?>) : FlowCollector<StoveDevice?> {

    /**
     * 处理设备数据流的发射
     *
     * 提取工作状态值、工作状态描述与 UI 状态并发往下游，设备为 null 时发射 null
     *
     * @param value 炉具设备实例，可为null
     */
    override suspend fun emit(value: StoveDevice?) {
        val v = value?.let {
            // The getter is fetched once and reused for both working-status reads.
            val tslGetter = it.tslGetter()
            val workingStatus: Int = tslGetter.tryGetWorkingStatus()
            val workingStatusStr: Pair<String, Int> = tslGetter.tryGetWorkingStatusStr()
            val uiStatus = it.getUiStatus()
            // Shape is uiStatus to (status to (text, int)), which downstream code must destructure
            // in this order.
            uiStatus to (workingStatus to workingStatusStr)
        }
        // Null input is still emitted, so downstream sees every upstream update.
        collector.emit(v)
    }

}
