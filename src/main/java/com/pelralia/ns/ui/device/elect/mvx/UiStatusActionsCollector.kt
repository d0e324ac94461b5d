/*
 * Builds the UI status and a list of bottom actions for each device snapshot, then sends the pair
 * downstream. The device's Elect model picks the action set: C3 gets three actions, C5 four, C7
 * five, and an unrecognised code an empty list. Each action's on/off flag comes from the current
 * work mode, the pre-order check and, for some actions, the power value, all read through
 * DeviceStore.current's provider. A null snapshot is passed on as null rather than dropped, so
 * downstream can clear what it shows.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.tryGetElectByCode
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass.PowerValue
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass.WorkModeValue
import com.pelralia.ns.data.module.mqtt.tsl.kv.isSuRe
import com.pelralia.ns.data.module.mqtt.tsl.kv.isYuyue
import com.pelralia.ns.ui.device.elect.vo.BottomAction
import com.pelralia.ns.ui.device.elect.vo.DeviceFeature
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.FlowCollector

class UiStatusActionsCollector(
    private val collector: FlowCollector<Pair<UiStatus, List<BottomAction>>?>
) : FlowCollector<StoveDevice?> {

    override suspend fun emit(value: StoveDevice?) {
        // The let block returns the result of emit, which is Unit, so the elvis branch runs only
        // when value itself is null.
        value?.let { device ->
            val uiStatus = device.getUiStatus()

            // The provider is read once here and reused for the mode and pre-order checks, while
            // the power check below reads DeviceStore.current again.
            val elect = DeviceStore.current
            val provider = elect.provider

            val workMode = provider.tryGetWorkMode(device)
            // 判断预约
            val isPreOrder = provider.isYuyue(device)

            // 判断单双蛋
            val isSingle = DeviceStore.current.provider.tryGetPower(device) == PowerValue.Single.value

            // All three lists are built on every emission, and only the one that matches the
            // device model is sent.
            val haining = with(WorkModeValue.from(workMode)) {
                listOf(
                    BottomAction(
                        feature = DeviceFeature.JieNeng(this == WorkModeValue.M2_JieNeng),
                        status = uiStatus,
                        clickEnable = true
                    ),
                    BottomAction(
                        feature = DeviceFeature.YuYue(isPreOrder),
                        status = uiStatus,
                        clickEnable = true
                    ),
                    BottomAction(
                        feature = DeviceFeature.YiJun(this == WorkModeValue.M1_YiJun),
                        status = uiStatus,
                        clickEnable = true
                    ),
                    // 工作模式只有即热，速热，才有单双蛋功能
                    BottomAction(
                        feature = DeviceFeature.DanShuangDan(
                            when (this) {
                                // In M4_SuRe, for example, the flag follows the power value, so a
                                // Single power reading turns it on; in M2_JieNeng the flag is
                                // forced on, but clickEnable keeps the action unclickable.
                                WorkModeValue.M0_JiRe, WorkModeValue.M4_SuRe -> isSingle
                                WorkModeValue.M2_JieNeng -> true
                                else -> false
                            }
                        ),
                        status = uiStatus,
                        clickEnable = this in listOf(WorkModeValue.M0_JiRe, WorkModeValue.M4_SuRe)
                    ),
                    BottomAction(
                        feature = DeviceFeature.ZenRong(this == WorkModeValue.M3_ZenRong),
                        status = uiStatus,
                        clickEnable = true
                    ),
                )
            }

            // This list has the same first four actions as the C7 list, without ZenRong.
            val zhuyong = with(WorkModeValue.from(workMode)) {
                listOf(
                    BottomAction(
                        feature = DeviceFeature.JieNeng(this == WorkModeValue.M2_JieNeng),
                        status = uiStatus,
                        clickEnable = true
                    ),
                    BottomAction(
                        feature = DeviceFeature.YuYue(isPreOrder),
                        status = uiStatus,
                        clickEnable = true
                    ),
                    BottomAction(
                        feature = DeviceFeature.YiJun(this == WorkModeValue.M1_YiJun),
                        status = uiStatus,
                        clickEnable = true
                    ),
                    // 工作模式只有即热，速热，才有单双蛋功能
                    BottomAction(
                        feature = DeviceFeature.DanShuangDan(
                            when (this) {
                                WorkModeValue.M0_JiRe, WorkModeValue.M4_SuRe -> isSingle
                                WorkModeValue.M2_JieNeng -> true
                                else -> false
                            }
                        ),
                        status = uiStatus,
                        clickEnable = this in listOf(WorkModeValue.M0_JiRe, WorkModeValue.M4_SuRe)
                    ),
                )
            }

            // The SuRe flag needs both the M4_SuRe mode and the provider's isSuRe check; M4_SuRe
            // alone leaves it off.
            val fengyong = with(WorkModeValue.from(workMode)) {
                listOf(
                    BottomAction(
                        feature = DeviceFeature.JieNeng(this == WorkModeValue.M2_JieNeng),
                        status = uiStatus,
                        clickEnable = true
                    ),
                    BottomAction(
                        feature = DeviceFeature.YuYue(isPreOrder),
                        status = uiStatus,
                        clickEnable = true
                    ),
                    // 判断是否苏热
                    BottomAction(
                        feature = DeviceFeature.SuRe(this == WorkModeValue.M4_SuRe && provider.isSuRe(device)),
                        status = uiStatus,
                        clickEnable = true
                    ),
                )
            }

            // Because this when is an expression, it must cover every Elect value, so a new model
            // will not compile until it gets a branch here.
            val actions = when (device.device.tryGetElectByCode()) {
                Device.Elect.C3 -> fengyong
                Device.Elect.C5 -> zhuyong
                Device.Elect.C7 -> haining
                // An unrecognised code still emits the UI status, just with no actions.
                null -> emptyList()
            }

            collector.emit(uiStatus to actions)

        } ?: collector.emit(null)
    }
}
