/*
 * Drives the heater control panel over Baidu MQTT. On creation it hands a BaiduMqttManager to the
 * shared CurrentDeviceManager, connects it for the requested device, and starts collecting
 * property reports through PropertiesDownCollector. handleIntent turns switch, temperature, eco
 * and cycle changes into integer properties sent through CurrentDeviceManager.setProperty. The
 * panel observes the results on CurrentDeviceManager's own flows, which this view model
 * re-exposes. Clearing the view model clears both managers.
 */
package com.pelralia.ns.ui.device.vm

import androidx.lifecycle.viewModelScope

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.module.mqtt.manager.BaiduMqttManager
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterPropertyClass

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * 监听百度云mqtt
 */
@Deprecated("移除baidu")
class DevicePanelViewModel : IntentViewModel<DevicePanelViewModel.Intent>() {

    sealed class Intent : IntentViewModel.IIntent {
        object Idle : Intent()
        data class LoadDevice(val device: Device) : Intent()
        data class ChangedSwitch(val value: Boolean) : Intent()
        data class ChangedChildLock(val value: Boolean) : Intent()
        data class ChangedFlame(val value: Boolean) : Intent()
        data class ChangedTemperature(val value: Int) : Intent()
        data class ChangedEco(val value: Boolean) : Intent()
        data class ChangedCycle(val value: Boolean) : Intent()
        // Sent by the appointment button; the Baidu heater has no appointment property, so it is ignored like ChildLock/Flame.
        data class ChangedAppointment(val value: Boolean) : Intent()
    }

    /**
     * Lazy, but first read in init, so one manager is built per view model and kept until
     * onCleared.
     */
    private val deviceManagerBaidu by lazy { BaiduMqttManager() }

    /**
     * This is the manager's flow itself, so any other reader of CurrentDeviceManager sees the same
     * device state as this panel.
     */
    val currentDeviceDetailFlow = CurrentDeviceManager.currentDevice

    /**
     * 同步保存 device setProperty 成功.失败 通知
     */
    val setPropertyFlow: SharedFlow<ActionState<Boolean>> = CurrentDeviceManager.setPropertyFlow

    /**
     * 触发 loadDetail 的地方 会 透传给这的Flow
     */
    val loadDetailFlow = CurrentDeviceManager.loadDetailFlow

    init {
        // The manager is stored before connectAndRegister runs, so CurrentDeviceManager already
        // holds it when the connection for requestDevice() starts.
        CurrentDeviceManager.mqttManager = deviceManagerBaidu
        deviceManagerBaidu.connectAndRegister(CurrentDeviceManager.requestDevice())
        // Runs in viewModelScope, so collection is cancelled with the view model; reports are only
        // collected after the 100 ms delay.
        viewModelScope.launch {
            delay(100)
            deviceManagerBaidu.propertiesDown.collect(PropertiesDownCollector)
        }
    }


    private fun loadDevice(device: Device) {
        // Asks CurrentDeviceManager to reload the detail of its current device.
        CurrentDeviceManager.loadDetail()
    }

    private fun changedEco(eco: Boolean) {
        // Booleans go out as integer properties: ChangedEco(true) becomes IntProperty(Eco.key, 1)
        // and false becomes 0; cycle (Repeat key) and switch use the same mapping.
        CurrentDeviceManager.setProperty(IntProperty(BaiduHeaterPropertyClass.Eco.key, if (eco) 1 else 0))
    }

    private fun changedCycle(eco: Boolean) {
        CurrentDeviceManager.setProperty(IntProperty(BaiduHeaterPropertyClass.Repeat.key, if (eco) 1 else 0))
    }

    private fun changedTemp(temperature: Int) {
        // The temperature is sent as given, with no range check here.
        CurrentDeviceManager.setProperty(IntProperty(BaiduHeaterPropertyClass.Temperature.key, temperature))
    }

    private fun changedSwitch(value: Boolean) {
        CurrentDeviceManager.setProperty(IntProperty(BaiduHeaterPropertyClass.Switch.key, if (value) 1 else 0))
    }

    override fun onCleared() {
        super.onCleared()
        // The Baidu manager owned by this view model is cleared before the shared
        // CurrentDeviceManager state.
        deviceManagerBaidu.clear()

        /**
         *  mqtt处于跳转状态
         */
        CurrentDeviceManager.clear("jump")
    }

    override suspend fun handleIntent(intent: Intent) {
        // Idle, child lock and flame fall into empty branches, so those intents change nothing.
        when (intent) {
            is Intent.Idle -> {}
            is Intent.LoadDevice -> {
                loadDevice(intent.device)
            }

            is Intent.ChangedSwitch -> {
                changedSwitch(intent.value)
            }

            is Intent.ChangedChildLock -> {

            }

            is Intent.ChangedFlame -> {

            }

            is Intent.ChangedTemperature -> {
                changedTemp(intent.value)
            }

            is Intent.ChangedEco -> {
                changedEco(intent.value)
            }

            is Intent.ChangedCycle -> {
                changedCycle(intent.value)
            }

            is Intent.ChangedAppointment -> {

            }
        }
    }

    companion object {
        internal fun logger(msg: String) {
            // PropertiesDownCollector also calls this, so both classes log under the
            // DevicePanelViewModel tag.
            LogUtil.i(msg, "DevicePanelViewModel")
        }
    }
}
