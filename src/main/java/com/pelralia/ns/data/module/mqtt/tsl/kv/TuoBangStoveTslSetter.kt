/*
 * Turns stove UI actions for this stove family into arrays of TSL property values and hands them
 * to a caller-supplied block. Timing and go-out actions first fetch the stove setting from the
 * server on the IO dispatcher, then run the inherited pre-check, then build their array. Power,
 * temperatures, preheat and mode each map directly to one property. After a successful set,
 * doSetSuccessThenReload either publishes a query for the timing attribute or starts two delayed
 * jobs: a timeout held in the companion and shared by all instances, and a reload held per
 * instance.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

import com.pelralia.ns.TuoBangTimingTag
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.ObjectProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.asInt
import com.pelralia.ns.data.module.mqtt.hadlinks.AttributeMQTTMessage
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangPropertyClass.*
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.ui.device.stove.data.GoOutData
import com.pelralia.ns.ui.device.stove.data.HeatingMode
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.StoveSetting
import com.pelralia.ns.ui.device.stove.data.Timing
import com.pelralia.ns.ui.device.stove.data.TimingBlock
import com.pelralia.ns.ui.device.stove.data.TimingUIMode
import com.pelralia.ns.ui.device.stove.data.applyOpen
import com.pelralia.ns.ui.device.stove.data.checkNowInTimes
import com.pelralia.ns.ui.device.stove.data.getOutModeTime
import com.pelralia.ns.ui.device.stove.mvi.CurrentStoveDeviceX
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.jvm.JvmStatic

class TuoBangStoveTslSetter : StoveTslSetter {

    companion object {

        /**
         * Inclusive ranges of right-side temperatures that findAllow steps over; single values are
         * written as one-element ranges, for example 36..36.
         */
        private val Not_Allow_Temp = arrayOf(36..36, 49..49, 51..54, 56..59)

        /**
         * The getter is static for Java callers; the value equals the single value in the first
         * range of Not_Allow_Temp.
         */
        @JvmStatic
        val Not_Allow_Temp_36 = 36

        /**
         * Delay before the timeout block runs; it is 200 ms shorter than the reload delay in
         * startLoadDataJob.
         */
        const val SET_RIGHT_TIMEOUT = 2000L

        private const val TAG = "setTimeoutJob"
        /**
         * Lives in the companion, so one pending timeout is shared by every instance, and a later
         * start replaces an earlier one.
         */
        private var setTimeoutJob: Job? = null

        private fun startSetTimeoutJob(coroutineScope: CoroutineScope, block: () -> Unit) {
            LogUtil.d("开始", TAG)
            // Cancelling first means only the most recently started timeout can ever call its
            // block.
            setTimeoutJob?.cancel()
            setTimeoutJob = coroutineScope.launch {
                delay(SET_RIGHT_TIMEOUT)

                // Reached only if the job was not cancelled during the 2000 ms delay, for example
                // through cancelSetTimeoutJob.
                block()

                LogUtil.d("超时了！", TAG)
            }
        }

        @JvmStatic
        fun cancelSetTimeoutJob() {
            LogUtil.d("结束", TAG)
            // The reference is not cleared; cancelling an already finished or cancelled job does
            // nothing.
            setTimeoutJob?.cancel()
        }

    }

    /**
     * Both pre-check overrides only forward to the StoveTslSetter defaults; doSetGoOut and
     * doSetTiming call them after the setting fetch.
     */
    override suspend fun doSetGoOutPre(
        device: StoveDevice,
        onlyUseOpen: GoOutData,
        blockDelegate: (Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
        timing: Timing?,
    ) {
        super.doSetGoOutPre(device, onlyUseOpen, blockDelegate, effect, timing)
    }

    override suspend fun doSetTimingPre(
        device: StoveDevice,
        mode: TimingUIMode,
        timing: Timing?,
        block: (Array<PropertyValue>) -> Unit,
        fail: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    ) {
        super.doSetTimingPre(device, mode, timing, block, fail)
    }

    override suspend fun doSetTiming(
        device: StoveDevice,
        mode: TimingUIMode,
        timingDelete: Timing?,
        blockDelegate: (Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    ) {

        TuoBangTimingTag.add("_timing_", "预约设置-拓邦 device:${device.properties}")
        TuoBangTimingTag.add("_timing_", "预约设置-拓邦 mode:$mode")

        // Wraps blockDelegate so that every outgoing array is recorded in TuoBangTimingTag before
        // it is passed on.
        val block: (Array<PropertyValue>) -> Unit = {
            TuoBangTimingTag.add("_timing_", "预约设置-拓邦 下发数据：${display(it.toList().toTypedArray())}")
            blockDelegate(it)
        }

        // Any Throwable from the fetch is printed and turned into null.
        val setting = try {
            withContext(Dispatchers.IO) {
                DeviceRepositoryX.getStoveSetting(UserHolder.sToken, device.device.mac)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
        // Without a setting nothing is sent and no fail effect is emitted, unlike doSetGoOut,
        // which goes on with defaults.
        setting ?: return
        TuoBangTimingTag.add("_timing_", "预约设置-拓邦-从服务器获取 $setting")

        val settingTiming = setting.timingSetHour
        // The pre-check gets the server's stored timing; the when below still runs once it
        // returns.
        doSetTimingPre(device, mode, settingTiming, block, effect)

        when (mode) {
            // CLOSE sends only the timer mode, so the stored times and the out mode are left as
            // they are.
            TimingUIMode.CLOSE -> {
                block(
                    arrayOf(
                        IntProperty(
                            TimerMode.key, TimerModeValue.CLOSE.value
                        )
                    )
                )
            }

            TimingUIMode.M1 -> {
                val seek1: PropertyValue = IntProperty(
                    TimerMode.key, TimerModeValue.MODE1.value
                )

                // M1 passes (true, false) to applyOpen and M2 passes (false, true); each branch
                // then checks its own block, time1 or time2, in checkOut.
                val applyOpen = setting.timingSetHour.applyOpen(true, false)
                val checkOut = checkOut(device, applyOpen.time1, setting)
                val settingTime = ObjectProperty(
                    TimingSetHour.key, applyOpen
                )
                // Four entries in this order: timer mode, timing object, then OutMode and
                // OutModeTime from checkOut.
                block(
                    arrayOf(
                        seek1, settingTime
                    ) + checkOut
                )
            }

            TimingUIMode.M2 -> {
                val applyOpen = setting.timingSetHour.applyOpen(false, true)
                val checkOut = checkOut(device, applyOpen.time2, setting)
                val settingTime = ObjectProperty(
                    TimingSetHour.key, applyOpen
                )
                val seek1 = IntProperty(
                    TimerMode.key, TimerModeValue.MODE2.value
                )
                LogUtil.i("33333333 ${checkOut.joinToString(" ") { "${it.key}-${it.value}" }}", "cccccccc")

                block(
                    arrayOf<PropertyValue>(
                        seek1, settingTime
                    ) + checkOut
                )
            }
        }
    }

    /**
     * Keeps the out mode ON only when the device already reports ON and checkNowInTimes is true
     * for the block; a missing OutMode counts as OFF. OutModeTime from the setting is always
     * appended. For example, a device reporting ON while the block's check returns false yields
     * [OutMode OFF, OutModeTime].
     */
    private fun checkOut(device: StoveDevice, block: TimingBlock, setting: StoveSetting): Array<IntProperty> {
        val outModeTime = getOutModeTime(setting)
        val applyOut = block.checkNowInTimes()
        val asInt = device.properties[OutMode]?.asInt() ?: OutModeValue.OFF.value//当前模式

        return (if (asInt == OutModeValue.ON.value && applyOut) {
            arrayOf(
                IntProperty(OutMode.key, OutModeValue.ON.value)
            )
        } else {
            arrayOf(
                IntProperty(OutMode.key, OutModeValue.OFF.value)
            )
        }) + IntProperty(OutModeTime.key, outModeTime)
    }

    override suspend fun doSetGoOut(
        device: StoveDevice,
        onlyUseOpen: GoOutData,
        blockDelegate: (Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    ) {

        TuoBangTimingTag.add("_timing_", "外出设置-拓邦 device:${device.properties}")
        TuoBangTimingTag.add("_timing_", "外出设置-拓邦 mode:$onlyUseOpen")

        val block: (Array<PropertyValue>) -> Unit = {
            TuoBangTimingTag.add("_timing_", "外出设置-拓邦 下发数据：${display(it.toList().toTypedArray())}")
            blockDelegate(it)
        }

        // Unlike doSetTiming, a failed fetch here is not fatal; the code goes on with a null
        // setting.
        val setting = try {
            withContext(Dispatchers.IO) {
                DeviceRepositoryX.getStoveSetting(UserHolder.sToken, device.device.mac)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }

        TuoBangTimingTag.add("_timing_", "外出设置-拓邦-从服务器获取 $setting")

        val timing = setting?.timingSetHour
        doSetGoOutPre(device, onlyUseOpen, block, effect, timing)

        // With no setting the out-mode time falls back to 8.
        val outModeTime = if (setting != null) getOutModeTime(setting) else 8
        // open == 1 sends OutModeTime followed by OutMode ON. Any other value sends only OutMode
        // OFF, so the inner ifs always resolve to ON in the first branch and to OFF in the second.
        val array: Array<PropertyValue> = if (onlyUseOpen.open == 1) {
            arrayOf(
                IntProperty(OutModeTime.key, outModeTime),
                IntProperty(
                    OutMode.key,
                    (if (onlyUseOpen.open == 1) OutModeValue.ON else OutModeValue.OFF).value
                ),
            )
        } else {
            arrayOf(
                IntProperty(
                    OutMode.key,
                    (if (onlyUseOpen.open == 1) OutModeValue.ON else OutModeValue.OFF).value
                )
            )
        }

        block(array)
    }

    override suspend fun doCycle(
        device: StoveDevice,
        value: Boolean,
        block: (Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    ) {
        // Maps the boolean to PreHeat ON or OFF and never calls effect.
        block(
            arrayOf(
                IntProperty(
                    PreHeat.key,
                    (if (value) PreHeatValue.ON else PreHeatValue.OFF).value
                )
            )
        )
    }

    /**
     * Ignores the requested mode and closes the on/off timing through doSetTiming CLOSE, server
     * fetch included; the Timing() passed as timingDelete is not read by doSetTiming.
     */
    override suspend fun doSetHeatingMode(
        device: StoveDevice,
        mode: HeatingMode,
        block: (Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    ) {
        //关闭开关机定时
        doSetTiming(device, TimingUIMode.CLOSE, Timing(), block, effect)
    }

    override suspend fun doOpen(
        device: StoveDevice,
        open: Boolean,
        block: (Array<PropertyValue>) -> Unit,
        fail: suspend (StoveTslSetterException) -> Unit,
    ) {
        // A single PowerState property; fail is never called.
        block(
            arrayOf(
                IntProperty(PowerState.key, (if (open) PowerStateValue.ON else PowerStateValue.OFF).value)
            )
        )
    }

    override suspend fun doTempLeft(
        device: StoveDevice,
        value: Int,
        block: (Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    ) {
        // The value is sent unchanged as HeatTargetTemp; only the right side is filtered, in
        // preDoTempRight.
        block(
            arrayOf(
                IntProperty(HeatTargetTemp.key, value)
            )
        )
    }

    override suspend fun doTempRight(
        device: StoveDevice,
        value: Int,
        block: (Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    ) {
        // Sent unchanged as LifeTargetTemp; callers are expected to pass a value already adjusted
        // by preDoTempRight.
        block(
            arrayOf(
                IntProperty(LifeTargetTemp.key, value)
            )
        )
    }

    override fun preDoTempRight(value: Int, allowBlock: (Int) -> Unit) {
        super.preDoTempRight(value, allowBlock)
        // Runs after the default check; for example 49 becomes 50, 51 becomes 55, 56 becomes 60
        // and 37 stays 37.
        findAllow(value, allowBlock)
    }

    // Steps upward past every temperature that falls in a disallowed range
    private fun findAllow(value: Int, block: (Int) -> Unit) {
        // Collects the ranges that contain value; a non-empty result means the value is not
        // allowed. The recursion always ends because every range is bounded; 51 takes four steps
        // to reach 55.
        val mutableListOf = Not_Allow_Temp.mapNotNull {
            if (it.contains(value)) it else null
        }

        if (mutableListOf.isEmpty()) {
            block(value)
        } else {
            findAllow(value + 1, block)
        }
    }


    override fun doAttributeForOut(): PropertyClassInterface {
        // The property class used for the go-out time.
        return OutModeTime
    }

    override suspend fun doMode(
        device: StoveDevice,
        mode: StoveMode,
        block: (Array<PropertyValue>) -> Unit,
        effect: suspend (StoveTslSetterException) -> Unit,
    ) {
        // NAN is sent as WINTER, the same as Winter.
        val kv = IntProperty(Mode.key, when (mode) {
            StoveMode.NAN -> ModeValue.WINTER.value
            StoveMode.Summer -> ModeValue.SUMMER.value
            StoveMode.Winter -> ModeValue.WINTER.value
        })
        block(arrayOf(kv))
    }


    override fun doSettingCheckActions(
        actions: List<PropertyValue>,
        block: (Boolean) -> Unit,
    ) {
        // Calls block(true) once for every Mode entry, so duplicates call it more than once; block
        // is never called with false.
        actions.forEach {
            if (it.key == Mode.key) {
                block(true)
            }
        }
    }

    override suspend fun doSetSuccessThenReload(
        device: StoveDevice,
        loadDataBlock: () -> Unit,
        values: Array<PropertyValue>,
        useSetOrSets: Boolean,
        coroutineScope: CoroutineScope,
        setWeiYuTimeOutBlock: () -> Unit,
    ) {

        CurrentStoveDeviceX.si("doSetSuccessThenReload ${values.joinToString("") { it.toString() }}")

        // Timing writes take precedence: after a 500 ms wait an attribute query for TimingSetHour
        // is published and the method returns, so a LifeTargetTemp in the same set starts no jobs.
        if (StoveTslSetter.has(TimingSetHour, *values)) {
            delay(500)

            CurrentStoveDeviceX.si("查询定时")
            StoveViewModel.currentStoveDeviceX.mqttManager.publish(
                device.device,
                AttributeMQTTMessage(AttributeMQTTMessage(TimingSetHour.key).create())
            )

            return
        }

        if (StoveTslSetter.has(LifeTargetTemp, *values)) {
            CurrentStoveDeviceX.si("doSetSuccessThenReload 存在${LifeTargetTemp.key}")
            // The timeout fires at 2000 ms and the reload at 2200 ms, so unless
            // cancelSetTimeoutJob runs first, the timeout block runs before the reload.
            startSetTimeoutJob(coroutineScope, setWeiYuTimeOutBlock)
            startLoadDataJob(coroutineScope, loadDataBlock)
        }
    }

    /**
     * Held per instance, unlike setTimeoutJob, so separate setters reload independently.
     */
    private var loadJob: Job? = null

    private fun startLoadDataJob(coroutineScope: CoroutineScope, loadDataBlock: () -> Unit) {
        // Cancelling the previous job means repeated sets within 2200 ms lead to only one reload.
        loadJob?.cancel()

        loadJob = coroutineScope.launch {
            delay(2200L)
            CurrentStoveDeviceX.si("查询")
            loadDataBlock()
        }
    }


}

// One line for the log: each value as its own toString, space separated.
private fun display(values: Array<PropertyValue>): String = values.joinToString(" ")
