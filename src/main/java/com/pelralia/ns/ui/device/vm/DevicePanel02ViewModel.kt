/*
 * Turns panel intents into integer property writes through the shared CurrentDeviceManager, and
 * keeps that manager's current device in step with MQTT reports. Device, detail, set-property and
 * load results are read straight from CurrentDeviceManager, so this ViewModel holds almost no
 * state of its own. InitMQtt must arrive before reports can reach the shared device, and it also
 * installs the MQTT client as CurrentDeviceManager.mqttManager. CheckOta runs a firmware check in
 * viewModelScope and publishes the outcome to otaState. onCleared disconnects the client and
 * clears the shared manager.
 */
package com.pelralia.ns.ui.device.vm

import androidx.lifecycle.viewModelScope

import com.pelralia.ns.App
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.asInt
import com.pelralia.ns.data.model.isSupportOTAUseByWaterHeater
import com.pelralia.ns.data.model.versionExt
import com.pelralia.ns.data.module.mqtt.data.InfoResponse
import com.pelralia.ns.data.module.mqtt.data.OnlineResponse
import com.pelralia.ns.data.module.mqtt.data.ReportResponse
import com.pelralia.ns.data.module.mqtt.data.parseMqttJsonToDeviceDetailForProduct02
import com.pelralia.ns.data.module.mqtt.data.ProductFrom
import com.pelralia.ns.data.module.mqtt.manager.NorMqttManager
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass
import com.pelralia.ns.data.repository.ota.OTAManager
import com.pelralia.ns.data.repository.ota.checkUpdateExt
import com.pelralia.ns.data.usecase.device.AppointmentListUseCase
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DevicePanel02ViewModel: IntentViewModel<DevicePanel02ViewModel.Intent>() {

    /**
     * Set on the first InitMQtt and never reset, so later InitMQtt intents are ignored even when
     * they carry a different device.
     */
    private var hasMqttInited = false

    /**
     * Created on first use; onCleared calls disconnect on it, so it is built there even if
     * InitMQtt never arrived.
     */
    private val xDeviceManager by lazy { NorMqttManager() }

    private val appointmentListUseCase = AppointmentListUseCase()

    internal val otaManager: OTAManager by lazy { OTAManager() }

    /**
     * Null until a firmware check finishes; after that it holds the latest check result.
     */
    internal val _otaState = MutableStateFlow<StoveOtaContract.State.UpgradeState?>(null)
    val otaState: StateFlow<StoveOtaContract.State.UpgradeState?> = _otaState.asStateFlow()




    /**
     * These three flows come straight from CurrentDeviceManager, so the UI sees state shared with
     * any other user of that manager.
     */
    val currentDeviceDetailFlow: StateFlow<Device> = CurrentDeviceManager.currentDevice

    val setPropertyFlow: SharedFlow<ActionState<Boolean>> = CurrentDeviceManager.setPropertyFlow

    val loadDetailFlow: Flow<ActionState<Device>> = CurrentDeviceManager.loadDetailFlow


    //删除
    @Deprecated("删除")
    private fun doLoadAppointment() {
        // Only devices whose source is Baidu load appointments, and the flow is collected for its
        // side effects alone; any error is printed and swallowed.
        viewModelScope.launch {
            try {
                val device = CurrentDeviceManager.requestDevice()
                if (device.from == ProductFrom.From.Baidu) {
                    appointmentListUseCase.invoke(device.mac).collect {
                        // 啥也不用做
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private fun initMQTT(device: Device) {
        // The flag is set before connecting, so a failure in initClient or connectAndRegister
        // still blocks any retry through this method.
        if (hasMqttInited) return
        hasMqttInited = true
        xDeviceManager.initClient(App.CONTEXT)
        xDeviceManager.connectAndRegister(device)
        //接收消息
        xDeviceManager.mqttResponseFlow
            .onEach {
                // The handler runs on Dispatchers.IO because flowOn comes after onEach, and the
                // collection is cancelled together with viewModelScope.
                logger("收到MQTT消息" + it)
                when (it) {
                    is OnlineResponse -> {
                        val status = (it).status
                        logger("收到MQTT消息\$ " + status + " 离线拉》》》》》》》》》》》》》》》》》》")
                        CurrentDeviceManager.updateCurrentDeviceOnline(status)
                    }

                    is ReportResponse<*> -> {
                        val device = (it).device
                        // 只处理当前设备的消息
                        if (device.mac != CurrentDeviceManager.requestDevice().mac) {
                            logger("not this device")
                            return@onEach
                        }
                        // The reported properties are applied over a copy of the latest detail, so
                        // the parse does not work on the stored detail object itself.
                        @Suppress("UNCHECKED_CAST")
                        val json2Detail = parseMqttJsonToDeviceDetailForProduct02(
                            it.properties as Map<SelfHeaterPropertyClass, PropertyValue>,
                            CurrentDeviceManager.latestDevice().detail?.copy(),
                            device
                        )
                        LogUtil.e("json2Detail=" + json2Detail, "cccccccc")
                        logger("device=" + CurrentDeviceManager.requestDevice())
                        CurrentDeviceManager.updateCurrentDeviceDetail(json2Detail)


                        // The OTA result is forwarded only when the report carries that key and it
                        // reads as an Int; for example, a value of 0 calls updateOta(false).
                        if (it.properties.containsKey(SelfHeaterPropertyClass.OTAResult)) {
                            val otaResult = it.properties[SelfHeaterPropertyClass.OTAResult]?.asInt()
                            logger("[CurrentDeviceManager]收到MQTT消息 ReportResponse分支 OTA消息 " + otaResult)
                            otaResult?.let {
                                // 1 成功
                                logger("[CurrentDeviceManager]收到MQTT消息 ReportResponse分支 OTA消息 !!!!!!!")
                                CurrentDeviceManager.updateOta(otaResult == 1)
                            }
                        }

                    }

                    is InfoResponse<*> -> {
                    }

                }
            }.flowOn(Dispatchers.IO).launchIn(viewModelScope)
        // Assigned after the collector has been launched, so code using
        // CurrentDeviceManager.mqttManager reaches this same connected client.
        CurrentDeviceManager.mqttManager = xDeviceManager
        viewModelScope.launch {
            delay(3000)
        }
    }


    companion object {
        internal fun logger(msg: String) {
            LogUtil.i(msg, "DevicePanelViewModel")
        }
    }

    /**
     * ChangedChildLock, ChangedFlame, LoadAppointment and Idle have empty branches in
     * handleIntent, so sending them changes nothing.
     */
    sealed class Intent : IIntent {
        data class ChangedTemperature(val value: Int) : Intent()
        data class ChangedSwitch(val value: Boolean) : Intent()
        data class ChangedZenJia(val enable: Boolean) : Intent()

        data class ChangedCycle(val value: Boolean) : Intent()
        data class ChangedEco(val value: Boolean) : Intent()

        data class ChangedChildLock(val value: Boolean) : Intent()
        data class ChangedFlame(val value: Boolean) : Intent()
        data class LoadDevice(val device: Device) : Intent()
        data class InitMQtt(val device: Device) : Intent()

        @Deprecated("delete 见LoadDevice")
        object LoadAppointment : Intent()

        object CheckOta : Intent()

        object Idle : Intent()
    }

    /**
     * Property intents go through the suspending setters, while InitMQtt and CheckOta start their
     * own work and return at once.
     */
    override suspend fun handleIntent(intent: Intent) {
        when (intent) {
            is Intent.Idle -> {
            }

            is Intent.LoadDevice -> {
                loadDevice(intent.device)
            }

            is Intent.ChangedChildLock -> {
            }

            is Intent.ChangedSwitch -> {
                changedSwitch(intent.value)
            }

            is Intent.ChangedTemperature -> {
                changedTemp(intent.value)
            }

            is Intent.ChangedEco -> {
                changedEco(intent.value)

            }

            is Intent.ChangedCycle -> changedCycle(intent.value)
            is Intent.ChangedFlame -> {
            }

            is Intent.InitMQtt -> {
                initMQTT(intent.device)
            }

            //是否增压
            is Intent.ChangedZenJia -> {
                changedZenya(intent.enable)
            }

            is Intent.LoadAppointment -> {
            }


            is Intent.CheckOta -> {
                val currentDevice = CurrentDeviceManager.requestDevice()
                doCheckOtaForReShuiQi(currentDevice)
            }
        }
    }

    /**
     * The device argument is not read: detail is reloaded for the current device, and the result
     * arrives on loadDetailFlow.
     */
    private suspend fun loadDevice(device: Device) {
        CurrentDeviceManager.loadDetail()

    }


    /**
     * Writes the Repeat key as 1 for on and 0 for off; changedZenya writes the same key.
     */
    private suspend fun changedCycle(cycle: Boolean) {
        CurrentDeviceManager.setProperty(
            value = IntProperty(
                SelfHeaterPropertyClass.Repeat.key, if (cycle) 1 else 0
            ),
        )
    }

    //节能
    private suspend fun changedEco(eco: Boolean) {
        CurrentDeviceManager.setProperty(
            value = IntProperty(
                SelfHeaterPropertyClass.Eco.key, if (eco) 1 else 0
            ),
        )
    }


    //水温
    private suspend fun changedTemp(temperature: Int) {
        // The value is sent unchanged, with no range check at this point.
        CurrentDeviceManager.setProperty(
            value = IntProperty(
                SelfHeaterPropertyClass.Temperature.key, temperature
            ),
        )
    }


    // 电源交互
    private suspend fun changedSwitch(value: Boolean) {
        CurrentDeviceManager.setProperty(
            value = IntProperty(
                SelfHeaterPropertyClass.Switch.key, if (value) 1 else 0
            ),
        )
    }

    //增压
    private fun changedZenya(enable: Boolean) {
        // Boost shares the Repeat key with cycle: boost on writes 2, cycle on writes 1, and
        // turning either off writes 0, which also clears the other.
        CurrentDeviceManager.setProperty(
            value = IntProperty(
                SelfHeaterPropertyClass.Repeat.key, if (enable) 2 else 0
            ),
        )
    }

    // 热水器OTA检查
    private fun doCheckOtaForReShuiQi(device: Device) {
        // Launched so that handleIntent does not wait; a device that fails
        // isSupportOTAUseByWaterHeater leaves otaState unchanged.
        viewModelScope.launch {
            if (!device.isSupportOTAUseByWaterHeater()) return@launch
            val preVersion = device.versionExt
            // This block only logs and waits 200 ms, and an exception here ends the check before
            // the remote call.
            try {
                StoveOtaViewModel.loggerCheck("doCheckOta..." + preVersion + "")
                val mac: String = device.mac
                delay(200)
            } catch (e: Throwable) {
                e.printStackTrace()
                return@launch
            }
            try {
                // The remote check runs on IO. A null response or result=false gives
                // Latest(preVersion). result=true gives Upgrade(preVersion, response): for
                // example, 1.0 with a true result becomes Upgrade carrying that response.
                val data = withContext(Dispatchers.IO) {
                    val fromRemote = otaManager.checkUpdateExt(device, preVersion)
                    if (fromRemote == null) {
                        (OtaData.Latest(preVersion))
                    } else if(fromRemote.result) {
                        OtaData.Upgrade(preVersion, fromRemote)
                    } else {
                        (OtaData.Latest(preVersion))
                    }
                }
                // Each finished check replaces the previous state; if the remote call throws, the
                // error is printed and otaState keeps its old value.
                _otaState.value = (StoveOtaContract.State.UpgradeState(data))
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }


    }


    /**
     * Disconnects the client this ViewModel opened, then asks CurrentDeviceManager to clear with
     * the tag "jump".
     */
    override fun onCleared() {
        super.onCleared()
        xDeviceManager.disconnect()
        CurrentDeviceManager.clear("jump")
    }
}
