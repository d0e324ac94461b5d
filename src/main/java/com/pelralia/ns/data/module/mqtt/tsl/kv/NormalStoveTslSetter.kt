/*
 * Turns stove control requests into arrays of TSL property values and hands each array to the
 * caller's block for sending, or reports a refusal through the effect callback. Most setters wrap
 * one value in a single IntProperty. doSetGoOut and doSetTiming first load the stove setting from
 * DeviceRepositoryX on the IO dispatcher, then read the current heating mode through the device's
 * tslGetter to pick a combined heating mode. After a successful set, doSetSuccessThenReload waits
 * and then publishes an MQTT attribute query through the manager of the shared
 * StoveViewModel.currentStoveDeviceX.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.ObjectProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.hadlinks.AttributeMQTTMessage
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.ui.device.stove.data.GoOutData
import com.pelralia.ns.ui.device.stove.data.HeatingMode
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.Timing
import com.pelralia.ns.ui.device.stove.data.TimingUIMode
import com.pelralia.ns.ui.device.stove.data.applyOpen
import com.pelralia.ns.ui.device.stove.data.checkNowInTimes
import com.pelralia.ns.ui.device.stove.data.getOutModeTime
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.mvi.CurrentStoveDeviceX
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Holds no instance fields, so every outcome of a call reaches the caller only through the block
 * and effect callbacks passed to it.
 */
internal class NormalStoveTslSetter : StoveTslSetter {

    companion object {
        private const val TAG = "StoveTslSetter"
    }

    /**
     * The go-out attribute class returned here is the same one whose key doSetGoOut writes the
     * hour under.
     */
    override fun doAttributeForOut(): PropertyClassInterface = SelfStovePropertyClass.StovePropertyGoOut

    override suspend fun doOpen(device: StoveDevice, open: Boolean, block: (Array<PropertyValue>) -> Unit, fail: suspend (StoveTslSetterException) -> Unit) {
        // true is sent as 1 and false as 0 under the power-state key; this method never calls
        // fail.
        val action = IntProperty(SelfStovePropertyClass.StovePropertyPowerState.key, if (open) 0x01 else 0x00)
        block(arrayOf(action))
    }

    override suspend fun doMode(device: StoveDevice, mode: StoveMode, block: (Array<PropertyValue>) -> Unit, effect: suspend (StoveTslSetterException) -> Unit) {
        // The when has no else, so it must cover every StoveMode; NAN is sent with the same code
        // as Winter.
        val result = when (mode) {
            StoveMode.Summer -> 0x2E
            StoveMode.Winter -> 0x2F
            StoveMode.NAN -> 0x2F
        }
        val action = IntProperty(SelfStovePropertyClass.StovePropertyMode.key, result)
        block(arrayOf(action))
    }


    override suspend fun doTempLeft(device: StoveDevice, value: Int, block: (Array<PropertyValue>) -> Unit, effect: suspend (StoveContract.Effect.Set.Fail) -> Unit) {
        // The value goes out unchanged; nothing here checks its range.
        val action = IntProperty(SelfStovePropertyClass.StovePropertyTargetTemperature.key, value)
        block(arrayOf(action))
    }

    override suspend fun doTempRight(device: StoveDevice, value: Int, block: (Array<PropertyValue>) -> Unit, effect: suspend (StoveContract.Effect.Set.Fail) -> Unit) {
        // Same as doTempLeft, but the value is written under the bath-temperature key.
        val action = IntProperty(SelfStovePropertyClass.StovePropertyBathTemperature.key, value)
        block(arrayOf(action))
    }

    override suspend fun doSetHeatingMode(device: StoveDevice, mode: HeatingMode, block: (Array<PropertyValue>) -> Unit, effect: suspend (StoveContract.Effect.Set.Fail) -> Unit) {
        CurrentStoveDeviceX.si("doSetHeatingMode 采暖模式")
        // The 200 ms suspension comes before the block runs, so the property is handed over no
        // sooner than that after the call.
        delay(200)
        val result = mode.mode
        val action = IntProperty(SelfStovePropertyClass.StovePropertyHeatingMode.key, result)
        block(arrayOf(action))
    }

    override suspend fun doCycle(device: StoveDevice, value: Boolean, block: (Array<PropertyValue>) -> Unit, effect: suspend (StoveContract.Effect.Set.Fail) -> Unit) {
        CurrentStoveDeviceX.si("doCycle一键循环")
        delay(200)
        // true is sent as 1 and false as 0 under the cycle key, after the same 200 ms delay as
        // doSetHeatingMode.
        val result = if (value) 0x01 else 0x00
        val action = IntProperty(SelfStovePropertyClass.StovePropertyCycle.key, result)
        block(arrayOf(action))
    }

    override suspend fun doSetGoOut(device: StoveDevice, onlyUseOpen: GoOutData, block: (Array<PropertyValue>) -> Unit, effect: suspend (StoveContract.Effect.Set.Fail) -> Unit) {
        CurrentStoveDeviceX.si("doSetGoOut外出模式")
        // Any Throwable from the fetch is printed and turned into null, so a failed request still
        // lets the command go ahead with the default hour.
        val deviceInfo = try {
            withContext(Dispatchers.IO) {
                DeviceRepositoryX.getStoveSetting(token = UserHolder.sToken, mac = device.device.mac)
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            null
        }
        // The hour comes from getOutModeTime when the setting loaded, and is 8 otherwise.
        val hour = if (deviceInfo != null) {
            getOutModeTime(deviceInfo)
        } else {
            8
        }

        // A missing getter or mode reads as 0, which the branches below treat the same as a
        // previous GoOut mode.
        val lastControlModel = device?.tslGetter()?.tryGetStovePropertyHeatingMode() ?: 0
        // Any open value other than 1 counts as switching go-out off. For example, if the last
        // mode was YuYueAndGoOut, turning go-out off sends YuYue; if it was 0 or GoOut, it sends
        // AUTO.
        val realDoMode = if (onlyUseOpen.open != 1) {
            if (lastControlModel == 0 || lastControlModel == HeatingMode.GoOut.mode) {
                CurrentStoveDeviceX.si("doSetGoOut 【关】-> 0b0001 auto")
                HeatingMode.AUTO.mode
            } else {
                CurrentStoveDeviceX.si("doSetGoOut 【关】-> 0b0010 yuyue")
                HeatingMode.YuYue.mode
            }
        } else {
            val workingStatus = device?.tslGetter()?.tryGetWorkingStatus() ?: 0
            // Go-out can be switched on only while the working status reads 1; with any other
            // status, or none, the method reports a failure.
            if (workingStatus ==1){
                // A previous AUTO, GoOut or 0 becomes plain GoOut, and any other mode, such as
                // YuYue, is kept as YuYueAndGoOut so the schedule stays active.
                if (lastControlModel == 0 || lastControlModel == HeatingMode.GoOut.mode || lastControlModel == HeatingMode.AUTO.mode) {
                    CurrentStoveDeviceX.si("doSetGoOut 【开】-> 0b0100 外出")
                    HeatingMode.GoOut.mode
                } else {
                    CurrentStoveDeviceX.si("doSetGoOut 【开】-> 0b110 预约+外出")
                    HeatingMode.YuYueAndGoOut.mode
                }
            } else {
                CurrentStoveDeviceX.si("doSetGoOut 【开】-> 设备未在采暖工作中")
                effect.invoke(StoveContract.Effect.Set.Fail("设备未在采暖工作中，请勿操作该功能"))
                // Returning here means block is never called, so no property is sent for a refused
                // request.
                return
            }
        }

        // Both properties go out in one array, go-out hour first and heating mode second, and the
        // hour is sent even when go-out is switched off.
        val action1 =  IntProperty(SelfStovePropertyClass.StovePropertyGoOut.key, hour)
        val action2 =  IntProperty(SelfStovePropertyClass.StovePropertyHeatingMode.key, realDoMode)
        block(arrayOf(action1,action2))
    }

    /**
     * block is called once for each action carrying the mode key, so two such entries call it
     * twice; it is never called with false, and an empty list does not call it.
     */
    override fun doSettingCheckActions(actions: List<PropertyValue>, block: (Boolean) -> Unit) {
        actions.forEach {
            if (it.key == SelfStovePropertyClass.StovePropertyMode.key) {
                block(true)
            }
        }
    }

    override suspend fun doSetTimingPre(device: StoveDevice, mode: TimingUIMode, timing: Timing?, block: (Array<PropertyValue>) -> Unit, effect: suspend (StoveContract.Effect.Set.Fail) -> Unit) {
        // Only forwards to the interface's default implementation, as do doSetGoOutPre and
        // preDoTempRight below.
        super.doSetTimingPre(device, mode, timing, block, effect)
    }

    override suspend fun doSetGoOutPre(device: StoveDevice, data: GoOutData, block: (Array<PropertyValue>) -> Unit, effect: suspend (StoveContract.Effect.Set.Fail) -> Unit, timing: Timing?) {
        super.doSetGoOutPre(device, data, block, effect, timing)
    }

    override suspend fun doSetSuccessThenReload(device: StoveDevice, loadDataBlock: () -> Unit, values: Array<PropertyValue>, useSetOrSets: Boolean, coroutineScope: CoroutineScope, setWeiYuTimeOutBlock: () -> Unit) {
        // Timing is checked first, so if values holds both timing and go-out keys, only the timing
        // query is published.
        if (StoveTslSetter.has(SelfStovePropertyClass.StovePropertyTiming,*values)) {
            delay(500)
            CurrentStoveDeviceX.si("查询定时")
            // The query is built from the attribute key alone, and create() is wrapped in a second
            // AttributeMQTTMessage before publishing to the device.
            StoveViewModel.currentStoveDeviceX.mqttManager.publish(device.device, AttributeMQTTMessage(
                AttributeMQTTMessage(SelfStovePropertyClass.StovePropertyTiming.key).create()))
        } else if (StoveTslSetter.has(SelfStovePropertyClass.StovePropertyGoOut,*values)) {
            delay(500)
            StoveViewModel.currentStoveDeviceX.mqttManager.publish(device.device,
                AttributeMQTTMessage(
                    AttributeMQTTMessage(SelfStovePropertyClass.StovePropertyGoOut.key).create()
                )
            )
        }
    }

    override fun preDoTempRight(value: Int, block: (Int) -> Unit) {
        super.preDoTempRight(value, block)
    }

    override suspend fun doSetTiming(device: StoveDevice, mode: TimingUIMode, timingDelete: Timing?, block: (Array<PropertyValue>) -> Unit, effect: suspend (StoveContract.Effect.Set.Fail) -> Unit) {
        // Unlike doSetGoOut, a failed or missing setting ends the call with neither block nor
        // effect invoked, so the caller gets no feedback.
        val stoveSetting = try {
            withContext(Dispatchers.IO) {
                DeviceRepositoryX.getStoveSetting(token = UserHolder.sToken, mac = device.device.mac)
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            null
        }

        if (stoveSetting == null) {
            return
        }
        // The starting timing comes from the stored server setting, not from the device's reported
        // properties.
        val oldTiming = stoveSetting.timingSetHour
        val tslGetter = device.tslGetter()
        // Read once, before the branches, so every branch decides from the same snapshot of the
        // heating mode.
        val currentMode = tslGetter.tryGetStovePropertyHeatingMode()
        when(mode) {
            TimingUIMode.CLOSE -> {
                // CLOSE sends only the heating-mode property set to AUTO; no timing property is
                // included in the array.
                val offTiming = oldTiming.applyOpen(m1 = false, m2 = false)
                val mode = HeatingMode.AUTO.mode
                val action1 =  IntProperty(SelfStovePropertyClass.StovePropertyHeatingMode.key, mode)
                block(arrayOf(action1))
            }
            TimingUIMode.M1 -> {
                // M1 turns slot 1 on and slot 2 off in the timing that is sent.
                val newTiming = oldTiming.applyOpen(m1 = true, m2 = false)
                when {
                    // From 0, YuYue or AUTO the result is always YuYue, sent together with the new
                    // timing.
                    currentMode == 0 || currentMode == HeatingMode.YuYue.mode || currentMode == HeatingMode.AUTO.mode -> {
                        val mode = HeatingMode.YuYue.mode
                        val action1 =  ObjectProperty(SelfStovePropertyClass.StovePropertyTiming.key, newTiming)
                        val action2 =  IntProperty(SelfStovePropertyClass.StovePropertyHeatingMode.key, mode)
                        block(arrayOf(action1,action2))
                    }
                    currentMode == HeatingMode.YuYueAndGoOut.mode || currentMode == HeatingMode.GoOut.mode -> {
                        // With go-out active, the go-out part is kept only while now falls inside
                        // time1. For example, from GoOut inside the window it sends YuYueAndGoOut,
                        // and outside it sends YuYue, dropping go-out.
                        val isInTimes = newTiming.time1.checkNowInTimes()
                        if (isInTimes){
                            val mode = HeatingMode.YuYueAndGoOut.mode
                            LogUtil.i("m1  预约时间内 $mode",TAG)
                            val action1 =  ObjectProperty(SelfStovePropertyClass.StovePropertyTiming.key, newTiming)
                            val action2 =  IntProperty(SelfStovePropertyClass.StovePropertyHeatingMode.key, mode)
                            block(arrayOf(action1,action2))
                        } else {
                            val mode = HeatingMode.YuYue.mode
                            LogUtil.i("m1 预约时间外 $mode",TAG)
                            val action1 =  ObjectProperty(SelfStovePropertyClass.StovePropertyTiming.key, newTiming)
                            val action2 =  IntProperty(SelfStovePropertyClass.StovePropertyHeatingMode.key, mode)
                            block(arrayOf(action1,action2))
                        }

                    }
                    else -> {
                        // Any other current mode, such as a plain GoOut value missing from both
                        // lists, reports a failure and sends nothing.
                        effect.invoke(StoveContract.Effect.Set.Fail("设备状态未知"))
                    }
                }
            }
            TimingUIMode.M2 -> {
                // M2 mirrors M1 with the slots swapped: slot 2 on, slot 1 off, and the window
                // check uses time2.
                val newTiming = oldTiming.applyOpen(m1 = false, m2 = true)
                when {
                    currentMode == 0 || currentMode == HeatingMode.YuYue.mode || currentMode == HeatingMode.AUTO.mode -> {
                        val mode = HeatingMode.YuYue.mode
                        val action1 =  ObjectProperty(SelfStovePropertyClass.StovePropertyTiming.key, newTiming)
                        val action2 =  IntProperty(SelfStovePropertyClass.StovePropertyHeatingMode.key, mode)
                        block(arrayOf(action1,action2))
                    }
                    currentMode == HeatingMode.YuYueAndGoOut.mode || currentMode == HeatingMode.GoOut.mode -> {
                        val isInTimes = newTiming.time2.checkNowInTimes()
                        if (isInTimes){
                            val mode = HeatingMode.YuYueAndGoOut.mode
                            LogUtil.i("m2  预约时间内 ${newTiming.time1} ,$mode",TAG)
                            val action1 =  ObjectProperty(SelfStovePropertyClass.StovePropertyTiming.key, newTiming)
                            val action2 =  IntProperty(SelfStovePropertyClass.StovePropertyHeatingMode.key, mode)
                            block(arrayOf(action1,action2))
                        } else {
                            val mode = HeatingMode.YuYue.mode
                            LogUtil.i("m2 预约时间外 ${newTiming.time1} ,$mode",TAG)
                            val action1 =  ObjectProperty(SelfStovePropertyClass.StovePropertyTiming.key, newTiming)
                            val action2 =  IntProperty(SelfStovePropertyClass.StovePropertyHeatingMode.key, mode)
                            block(arrayOf(action1,action2))
                        }
                    }
                    else -> {
                        // As in M1, an unrecognised current mode sends nothing and reports the
                        // unknown-state failure.
                        effect.invoke(StoveContract.Effect.Set.Fail("设备状态未知"))
                    }
                }
            }
        }
    }

}
