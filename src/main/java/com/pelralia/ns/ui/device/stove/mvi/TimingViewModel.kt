/*
 * Loads a stove's setting, exposes its out-mode hour and timing schedule as flows, and saves
 * changes to either. Each intent reaching handleIntent starts its own coroutine in viewModelScope.
 * Every load or save emits Start first and Complete last, with Success or Fail between. All paths
 * share sSettingState: a load fills it, and each save builds a new StoveSetting from its current
 * value plus the changed part, writing it back only when the repository reports success.
 */
package com.pelralia.ns.ui.device.stove.mvi

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.parseException
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.manager.publishProperty
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.ui.device.stove.data.StoveSetting
import com.pelralia.ns.ui.device.stove.data.Timing
import com.pelralia.ns.ui.device.stove.data.TimingBlock
import com.pelralia.ns.ui.device.stove.data.getOutModeTime
import com.pelralia.ns.ui.device.stove.mvi.TimingContract.Effect
import com.pelralia.ns.ui.device.stove.mvi.TimingContract.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

class TimingViewModel : IntentViewModel<Intent>() {

    private val deviceRepositoryX: DeviceRepositoryX.Companion = DeviceRepositoryX

    /**
     * There is no replay, so an effect emitted while nothing collects is dropped; the screen must
     * collect effect before sending intents.
     */
    private val sEffect = MutableSharedFlow<Effect>()
    val effect: SharedFlow<Effect> = sEffect.asSharedFlow()

    private val sSettingState = MutableStateFlow<StoveSetting?>(null)

    // Falls back to 8 when no positive out-mode time is set
    val hourState: Flow<Int> = sSettingState.asStateFlow().map {
        // Before any load the setting is null and counts as 0. For example, 0 or null gives 8, and
        // 3 gives 3.
        val outModeTime = it?.getOutModeTime() ?: 0
        if (outModeTime <= 0) 8 else outModeTime
    }

    /**
     * Emits null until a load succeeds, since the setting starts as null.
     */
    val state: Flow<Timing?> = sSettingState.asStateFlow().map { it?.timingSetHour }

    private fun doLoad(device: String) {
        CurrentStoveDeviceX.si(">>>doLoad")
        viewModelScope.launch {
            try {
                // Start waits 100 ms, and the result is held back another second after the fetch,
                // so a load lasts at least 1.1 s plus the request.
                delay(100)
                sEffect.emit(Effect.LoadEffect.Start)
                val setting = withContext(Dispatchers.IO){
                    deviceRepositoryX.getStoveSetting(UserHolder.sToken, device)
                }
                delay(1000)
                // The state is set before Success is emitted, so collectors reacting to Success
                // can already read the new schedule.
                sSettingState.value = setting
                sEffect.emit(Effect.LoadEffect.Success(""))
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(Effect.LoadEffect.Fail(parseException(e)))
            } finally {
                sEffect.emit(Effect.LoadEffect.Complete)
            }
        }
    }

    /**
     * Publishes one property over MQTT to the stove's current device. If that device is missing or
     * not an MqttDevice, the block is skipped and only Start and Complete are emitted. A
     * successful publish emits no Success.
     */
    private fun doSetOld(value: PropertyValue) {
        CurrentStoveDeviceX.si(">>>doSet")
        viewModelScope.launch {
            try {
                sEffect.emit(Effect.SetEffect.Start)
                (StoveViewModel.currentStoveDeviceX.currentStoveDevice?.device as? MqttDevice)?.let {
                    CurrentStoveDeviceX.si("doSet----01")
                    val isOk = StoveViewModel.currentStoveDeviceX.mqttManager.publishProperty(it, value)
                    CurrentStoveDeviceX.si("doSet----02 $isOk")
                    if (isOk){
                        CurrentStoveDeviceX.si("doSet----设置成功！延迟2000ms请求数据 ${isOk}")
                    } else {
                        sEffect.emit(Effect.SetEffect.Fail("设置失败"))
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                CurrentStoveDeviceX.si("doSet----03 ${e}")
                sEffect.emit(Effect.SetEffect.Fail(parseException(e)))
            } finally {
                sEffect.emit(Effect.SetEffect.Complete)
            }
        }
    }

    /**
     * Replaces both schedule blocks with m1 and m2 but keeps each block's existing open flag. For
     * example, if time1.open was 1, the first block becomes TimingBlock(1, m1). The out-mode hour
     * is carried over unchanged.
     */
    private fun doSet(m1: IntArray, m2: IntArray) {
        CurrentStoveDeviceX.si(">>>doSet")
        viewModelScope.launch {
            try {
                sEffect.emit(Effect.SetEffect.Start)
                val value = sSettingState.value
                val timing = Timing(
                    TimingBlock(value?.timingSetHour?.time1?.open ?: 0, m1),
                    TimingBlock(value?.timingSetHour?.time2?.open ?: 0, m2)
                )
                // If no setting has loaded yet, the hour becomes 0 and the open flags 0, and these
                // defaults are what gets saved.
                val setting = StoveSetting(value?.deviceName ?: "", value?.getOutModeTime() ?: 0, timing)
                val result = withContext(Dispatchers.IO){
                    deviceRepositoryX.updateStoveSetting(UserHolder.sToken, setting)
                }
                // A false result leaves sSettingState untouched, so the flows keep showing the
                // last saved values.
                if (result){
                    // sSettingState takes the saved setting, and the screen also gets it
                    // through this effect.
                    sSettingState.value = setting
                    sEffect.emit(Effect.SetEffect.Success(setting))
                } else {
                    sEffect.emit(Effect.SetEffect.Fail("设置失败"))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(Effect.SetEffect.Fail(parseException(e)))
            } finally {
                sEffect.emit(Effect.SetEffect.Complete)
            }
        }
    }

    /**
     * Changes only the out-mode hour; the schedule is kept, or a default Timing() is used when
     * nothing has loaded.
     */
    private fun doSetHour(hour: Int) {
        CurrentStoveDeviceX.si(">>>doSetHour")
        viewModelScope.launch {
            try {
                sEffect.emit(Effect.SetEffect.Start)
                val value = sSettingState.value
                val setting = StoveSetting(value?.deviceName ?: "", hour, value?.timingSetHour ?: Timing())
                val result = withContext(Dispatchers.IO){
                    deviceRepositoryX.updateStoveSetting(UserHolder.sToken, setting)
                }
                if (result){
                    sSettingState.value = setting
                    sEffect.emit(Effect.SetEffect.Success(setting))
                } else {
                    sEffect.emit(Effect.SetEffect.Fail("设置失败"))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(Effect.SetEffect.Fail(parseException(e)))
            } finally {
                sEffect.emit(Effect.SetEffect.Complete)
            }
        }
    }

    /**
     * Each handler launches its work and returns at once, so this does not wait for the request.
     * Two saves in flight each start from the setting that was current when they began.
     */
    override suspend fun handleIntent(intent: Intent) {
        when(intent){
            is Intent.SetTiming ->doSet(intent.m1, intent.m2)
            is Intent.LoadTiming ->doLoad(intent.deviceName)
            is Intent.SetHour ->doSetHour(intent.hour)
        }
    }

    companion object

}
