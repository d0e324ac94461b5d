/*
 * Exposes a stove's user settings as state flows and turns UI intents into property writes sent
 * over MQTT. Each flow reads the shared current device through its TSL getter and uses a default
 * unless the getter is a TuoBangStoveTslGetter; it emits only when the value changes. handleIntent
 * maps each intent to one IntProperty and passes it to doSets. doSets runs one write at a time and
 * reports progress on the effect flow, ending every accepted write with Complete.
 */
package com.pelralia.ns.ui.device.stove.mvi

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.manager.publishProperties
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangPropertyClass
import com.pelralia.ns.data.module.mqtt.tsl.kv.TuoBangStoveTslGetter
import com.pelralia.ns.data.parseException
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.WrapperData
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.data.tslSetter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class UserSettingViewModel : IntentViewModel<UserSettingContract.Intent>() {

    companion object {
        private const val TAG = "UserSettingViewModel"

        // Falls back to the given value when the reported one is not positive
        private fun Int.intDefault(value: Int): Int = if (this <= 0) value else this
    }

    /**
     * Has no replay, so effects emitted while nothing is collecting are lost.
     */
    private val sEffect = MutableSharedFlow<UserSettingContract.Effect>()
    val effect: SharedFlow<UserSettingContract.Effect> = sEffect.asSharedFlow()

    /**
     * Shared with StoveViewModel's current device holder, so every derived flow below follows
     * device switches and fresh reports.
     */
    val deviceFlow: StateFlow<WrapperData<StoveDevice?>> = StoveViewModel.currentStoveDeviceX.currentStoveDeviceFlow

    /**
     * Eagerly starts collecting in viewModelScope. Observers see false until the first mapped
     * value arrives, and again whenever the device or its getter is not the TuoBang type.
     */
    val ecoFlow: StateFlow<Boolean> = deviceFlow.map {
        val tsl = it.data?.tslGetter()
        var eco = false
        if (tsl is TuoBangStoveTslGetter)
            eco = tsl.tryGetEco()

        LogUtil.d("eco:"+eco, TAG)
        eco
    }.distinctUntilChanged().stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * The device reports a flow-setting index, which is converted to a temperature for the UI. The
     * default index 15 goes through the same conversion. The initial 0 is shown only before the
     * first mapping.
     */
    val waterFlow: StateFlow<Int> = deviceFlow.map {
        val tsl = it.data?.tslGetter()
        var water = 15
        if (tsl is TuoBangStoveTslGetter)
            water = tsl.tryGetFlowSet()

        LogUtil.d("water:"+water, TAG)
        UserSetting.settingFlowSetIndex2Temp(water)
    }.distinctUntilChanged().stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Defaults to locked when the getter is not the TuoBang type. The stateIn initial value is
     * false, though.
     */
    val lockFlow: StateFlow<Boolean> = deviceFlow.map {
        val tsl = it.data?.tslGetter()
        var lock = true
        if (tsl is TuoBangStoveTslGetter)
            lock = tsl.tryGetOverTempLock()

        LogUtil.d("lock:"+lock, TAG)
        lock
    }.distinctUntilChanged().stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * A missing getter gives 80. A reported value of 0 or less also becomes 80 via intDefault, for
     * example -1 gives 80 and 70 stays 70.
     */
    val temperatureUpperFlow: StateFlow<Int> = deviceFlow.map {
        val tsl = it.data?.tslGetter()
        var upper = 80
        if (tsl is TuoBangStoveTslGetter)
            upper = tsl.tryGetTemperatureUpper()

        LogUtil.d("upper:"+upper, TAG)
        upper.intDefault(80)
    }.distinctUntilChanged().stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Same fallback rule as the upper limit, with 45: a reported 0 becomes 45.
     */
    val temperatureFloorFlow: StateFlow<Int> = deviceFlow.map {
        val tsl = it.data?.tslGetter()
        var floor = 45
        if (tsl is TuoBangStoveTslGetter)
            floor = tsl.tryGetTemperatureFloor()

        LogUtil.d("floor:"+floor, TAG)
        floor.intDefault(45)
    }.distinctUntilChanged().stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Only negative readings fall back to 10. A reported 0 passes through unchanged, unlike the
     * two limit flows.
     */
    val temperatureFixedFlow: StateFlow<Int> = deviceFlow.map {
        val tsl = it.data?.tslGetter()
        var out = 10
        if (tsl is TuoBangStoveTslGetter)
            out = tsl.tryGetTemperatureOutModeTemp()

        LogUtil.d("out:"+out, TAG)
        if (out < 0) 10 else out
    }.distinctUntilChanged().stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Every branch sends exactly one property. Boolean intents become the ON/OFF values of the
     * matching TuoBang enum.
     */
    override suspend fun handleIntent(intent: UserSettingContract.Intent) {
        when(intent) {
            is UserSettingContract.Intent.SetEco -> {
                val eco = if (intent.value) SelfStoveTuoBangPropertyClass.EcoValue.ON else SelfStoveTuoBangPropertyClass.EcoValue.OFF
                doSets(
                    IntProperty(SelfStoveTuoBangPropertyClass.Eco.key, eco.value)
                )
            }
            is UserSettingContract.Intent.SetTemperateFixed -> {
                doSets(
                    IntProperty(SelfStoveTuoBangPropertyClass.OutModeTemp.key, intent.value)
                )
            }
            is UserSettingContract.Intent.SetHeatLock -> {
                val heatLock = if (intent.value) SelfStoveTuoBangPropertyClass.OverTempLockValue.ON else SelfStoveTuoBangPropertyClass.OverTempLockValue.OFF
                doSets(
                    IntProperty(SelfStoveTuoBangPropertyClass.OverTempLock.key, heatLock.value)
                )
            }
            is UserSettingContract.Intent.SetTemperateLower -> {
                doSets(
                    IntProperty(SelfStoveTuoBangPropertyClass.HeatTempFloor.key, intent.value)
                )
            }
            is UserSettingContract.Intent.SetTemperateUpper -> {
                doSets(
                    IntProperty(SelfStoveTuoBangPropertyClass.HeatTempUpper.key, intent.value)
                )
            }
            is UserSettingContract.Intent.SetWater -> {
                // The UI sends a temperature, which is converted back to the device's index. A
                // negative result, treated as no match, is replaced by index 15.
                var flowIndex = UserSetting.settingFlowSetTemp2Index(intent.value)
                if (flowIndex < 0) { flowIndex = 15}

                doSets(
                    IntProperty(SelfStoveTuoBangPropertyClass.FlowSet.key, flowIndex)
                )
            }
        }
    }

    /**
     * Throws when there is no device, no getter, no error code, or any non-zero code. The
     * exception is caught in doSets and turned into a Fail effect.
     */
    private fun checkError() {
        val tsl = deviceFlow.value.data?.tslGetter()
        val error = tsl?.tryGetErrorCode()

        if (error == null || error != 0)
            throw IllegalStateException("设备有故障，请勿操作。")
    }

    // Set while a request is in flight; further requests are ignored until it finishes
    private val mSetting: AtomicBoolean = AtomicBoolean(false)

    /**
     * A call made while another write is running is dropped with no effect emitted. Otherwise the
     * order is Start, publish, then Success or Fail, and always Complete. A fault found by
     * checkError yields Fail without Start.
     */
    private fun doSets(vararg values: PropertyValue) {
        CurrentStoveDeviceX.si((mSetting.get()).toString() + ">>>doSets : "+values)
        if (mSetting.get()) return
        viewModelScope.launch {
            try {
                mSetting.set(true)

                checkError()

                // When no current device is set, nothing is published and only Complete is
                // emitted.
                StoveViewModel.currentStoveDeviceX.currentStoveDevice?.let {
                    val subDevice = it.device
                    sEffect.emit(
                        UserSettingContract.Effect.Set.Start(values.toList())
                    )
                    // A false result from publishProperties is reported as Fail. Exceptions go to
                    // the catch block below.
                    val result = StoveViewModel.currentStoveDeviceX.mqttManager.publishProperties(subDevice, *values)
                    if (!result){
                        sEffect.emit(
                            UserSettingContract.Effect.Set.Fail("设置失败", values.toList())
                        )
                    } else {
                        CurrentStoveDeviceX.si("doSet----设置成功！延迟2000ms请求数据 true")

                        val setter = it.tslSetter()
                        // Asks the device-specific setter to handle the confirmed values and
                        // reload state. Its result does not change the Success that follows.
                        setter.doSetSuccessThenReload(it, {}, arrayOf(*values), coroutineScope = viewModelScope) {
                            viewModelScope.launch {
                            }
                        }

                        sEffect.emit(
                            UserSettingContract.Effect.Set.Success("", values.toList())
                        )
                    }
                }
            } catch (th: Throwable) {
                th.printStackTrace()
                // parseException turns the throwable into the message carried by the Fail effect.
                sEffect.emit(
                    UserSettingContract.Effect.Set.Fail(parseException(th), values.toList())
                )
            } finally {
                sEffect.emit(UserSettingContract.Effect.Set.Complete)

                CurrentStoveDeviceX.si("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<set_over")
                // Reset last, after Complete is emitted, so a new write can start only once
                // observers have seen the previous one finish.
                mSetting.set(false)
            }
        }
    }
}
