/*
 * Declares the stove setters that turn a requested change into an Array<PropertyValue> and hand it
 * to a block callback, or report failure through a callback that takes
 * StoveContract.Effect.Set.Fail or StoveTslSetterException. The suspend pre-check defaults
 * (doSetTimingPre, doSetGoOutPre) validate the current Timing and return normally when it is
 * usable. When it is not, they throw IllegalStateException, so callers must catch it around them.
 * The companion helper matches property values to a property by key alone.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface
import com.pelralia.ns.ui.device.stove.data.GoOutData
import com.pelralia.ns.ui.device.stove.data.HeatingMode
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.Timing
import com.pelralia.ns.ui.device.stove.data.TimingUIMode
import com.pelralia.ns.ui.device.stove.data.checkNowInTimes
import com.pelralia.ns.ui.device.stove.data.isEmptyM1
import com.pelralia.ns.ui.device.stove.data.isEmptyM2
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

interface StoveTslSetter {
    fun doAttributeForOut(): PropertyClassInterface

    suspend fun doTempLeft(
        device: StoveDevice,
        value: Int,
        block: (actions: Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    )

    suspend fun doTempRight(
        device: StoveDevice,
        value: Int,
        block: (actions: Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    )

    /**
     * The default forwards value unchanged to allowBlock, so nothing is filtered unless an
     * implementation overrides this and decides whether to call allowBlock.
     */
    fun preDoTempRight(
        value: Int,
        allowBlock: (Int) -> Unit,
    ) = allowBlock(value)

    suspend fun doSetTiming(
        device: StoveDevice,
        mode: TimingUIMode,
        timingDelete: Timing?,
        block: (actions: Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    )

    suspend fun doSetTimingPre(
        device: StoveDevice,
        mode: TimingUIMode,
        timingDelete: Timing?,
        block: (actions: Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    ) {
        delay(100)
        // A null timing throws the same exception and message as an empty M1 or M2 slot, so a
        // caller catching IllegalStateException handles all three cases alike.
        if (timingDelete == null) {
            throw IllegalStateException("预约为空，请设置时间后选择")
        }

        // Only the slot named by mode is checked; for example, mode M1 with a filled M1 and an
        // empty M2 passes, and any mode other than M1 or M2 passes once timingDelete is non-null.
        if (mode == TimingUIMode.M1 && timingDelete.isEmptyM1) {
            throw IllegalStateException("预约为空，请设置时间后选择")
        }
        if (mode == TimingUIMode.M2 && timingDelete.isEmptyM2) {
            throw IllegalStateException("预约为空，请设置时间后选择")
        }
    }

    suspend fun doSetGoOut(
        device: StoveDevice,
        onlyUseOpen: GoOutData,
        block: (actions: Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    )

    suspend fun doSetGoOutPre(
        device: StoveDevice,
        onlyUseOpen: GoOutData,
        block: (actions: Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
        curTiming: Timing?,
    ) {
        // The mode comes from the device through tslGetter, not from a parameter; any result other
        // than M1 or M2 takes the empty branch, so even a null curTiming passes.
        when (device.tslGetter().tryGetTimingUIMode()) {
            TimingUIMode.M1 -> {
                if (curTiming == null
                    || curTiming.isEmptyM1
                ) {
                    throw IllegalStateException("预约为空，请设置时间后选择")
                }

                // M1 is checked against time1 and M2 against time2, and the emptiness check runs
                // first, so checkNowInTimes is only reached with a non-null, non-empty timing.
                if (!curTiming.time1.checkNowInTimes()) {
                    throw IllegalStateException("现在是采暖预约时间外，无须开启外出模式")
                }
            }
            TimingUIMode.M2 -> {
                if (curTiming == null
                    || curTiming.isEmptyM2
                ) {
                    throw IllegalStateException("预约为空，请设置时间后选择")
                }
                if (!curTiming.time2.checkNowInTimes()) {
                    throw IllegalStateException("现在是采暖预约时间外，无须开启外出模式")
                }
            }
            else -> {
            }
        }
    }

    suspend fun doOpen(
        device: StoveDevice,
        open: Boolean,
        block: (actions: Array<PropertyValue>) -> Unit,
        fail: suspend (StoveTslSetterException) -> Unit,
    )

    suspend fun doCycle(
        device: StoveDevice,
        value: Boolean,
        block: (actions: Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    )

    suspend fun doMode(
        device: StoveDevice,
        mode: StoveMode,
        block: (actions: Array<PropertyValue>) -> Unit,
        effect: suspend (StoveTslSetterException) -> Unit,
    )

    suspend fun doSetHeatingMode(
        device: StoveDevice,
        mode: HeatingMode,
        block: (actions: Array<PropertyValue>) -> Unit,
        effect: suspend (StoveContract.Effect.Set.Fail) -> Unit,
    )

    /**
     * loadDataBlock defaults to a no-op and useSetOrSets defaults to true, so callers need to pass
     * only device, values, coroutineScope and setWeiYuTimeOutBlock.
     */
    suspend fun doSetSuccessThenReload(
        device: StoveDevice,
        loadDataBlock: () -> Unit = {},
        values: Array<PropertyValue>,
        useSetOrSets: Boolean = true,
        coroutineScope: CoroutineScope,
        setWeiYuTimeOutBlock: () -> Unit,
    )

    fun doSettingCheckActions(
        actions: List<PropertyValue>,
        block: (checkOk: Boolean) -> Unit,
    )

    companion object {
        private fun debugHas(p: PropertyClassInterface) = has(p)

        // True when any of the given values carries the property's key
        internal fun has(p: PropertyClassInterface, vararg values: PropertyValue): Boolean {
            // With no values the result is false whatever the property is.
            if (values.isEmpty()) return false
            // Only keys are compared, so for values keyed A and p.key the result is true whatever
            // values they hold.
            return values.any {
                p.key == it.key
            }
        }
    }

}
