/*
 * Holds the stove device currently shown and keeps it in step with MQTT messages. The device lives
 * in one StateFlow of WrapperData. Every change builds a new StoveDevice and goes through
 * setCurrentDevice, which stamps it with the current time; this covers renames, property updates,
 * online changes and reports. initMqtt needs a device already set; it then connects the manager
 * and listens to its responses on IO, folding them into that flow and turning OTA results into
 * otaFlow events. clear empties the device, cancels the scope and disconnects, after which
 * initMqtt starts no work.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.App
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.model.setOnLineAll
import com.pelralia.ns.data.module.mqtt.data.InfoResponse
import com.pelralia.ns.data.module.mqtt.data.OnlineResponse
import com.pelralia.ns.data.module.mqtt.data.ReportResponse
import com.pelralia.ns.data.module.mqtt.data.parseMqttJsonToDeviceDetailForProductStove
import com.pelralia.ns.data.module.mqtt.manager.NorMqttManager
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface
import com.pelralia.ns.data.module.mqtt.tsl.kv.CommonTsl
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.WrapperData
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Gas Stove 操作
 * 当前 MQTT 设备
 */
class CurrentStoveDeviceX {
    /**
     * si logs at info level and se at error level, both under the class name as tag.
     */
    companion object {
        private const val TAG_M = "CurrentStoveDeviceX"
        fun si(msg: String) = LogUtil.i(msg, TAG_M)
        fun se(msg: String) = LogUtil.e(msg, TAG_M)
    }

    // 协程
    private val coroutineScope = CoroutineScope(
        SupervisorJob() + CoroutineName(TAG_M + System.currentTimeMillis()) + Dispatchers.Main
    )
    // 设备对象
    private val mCurrentStoveDeviceFlow: MutableStateFlow<WrapperData<StoveDevice?>> =
        MutableStateFlow(WrapperData.EMPTY)
    /**
     * Read-only view for collectors; writes happen only inside this class, through
     * setCurrentDevice, refreshDevice and clear.
     */
    val currentStoveDeviceFlow: StateFlow<WrapperData<StoveDevice?>>
        get() = mCurrentStoveDeviceFlow
    /**
     * A snapshot of the data in the flow's current wrapper; it does not follow later changes.
     */
    val currentStoveDevice: StoveDevice?
        get() = currentStoveDeviceFlow.value.data

    // 管理器
    private val xDeviceManager by lazy { NorMqttManager() }
    /**
     * Creating the manager waits until first use; clear's disconnect call creates it if nothing
     * else has.
     */
    val mqttManager: NorMqttManager get() = xDeviceManager

    // 初始化 Mqtt
    private var hasMqttInit = false
    // ota
    internal val mOtaFlow = MutableSharedFlow<Boolean>()
    /**
     * mOtaFlow has no replay, so an OTA result emitted while nobody collects otaFlow is lost, and
     * emit waits for the collectors that are present.
     */
    val otaFlow = mOtaFlow.asSharedFlow()

    // TODO 是否需要同步操作?
    /**
     * 修改设备名字
     */
    fun updateDeviceName(name: String) {
        // With no current device the new name is dropped; otherwise only nickName changes and the
        // properties map is carried over as it is.
        val current = currentStoveDevice ?: return
        // 重新设置
        setCurrentDevice(
            StoveDevice(current.device.copy(nickName = name), current.properties),"CurrentStoveDeviceX::updateDeviceName 修改名字")
    }

    /**
     * 修改属性
     */
    fun updateProperties(properties: Map<PropertyClassInterface, PropertyValue>) {
        // With no current device the update is ignored.
        val current = currentStoveDevice ?: return
        val currentProperties = current.properties
        for ((k, v) in properties) {
            // Writes into the current device's own map, so an incoming key replaces the existing
            // value; an empty input still re-publishes the unchanged device below.
            currentProperties[k] = v
        }
        setCurrentDevice(
            StoveDevice(current.device, currentProperties),
            "StoveViewModel::updateProperties 修改属性"
        )
    }

    /**
     * 修改设备
     */
    fun setCurrentDevice(device: StoveDevice, tag: String) {
        se("setCurrentDevice ## from:$tag ## ${device.properties}  ")
        // Each call stores a new WrapperData stamped with System.currentTimeMillis(), even when
        // the device passed in is the same one.
        mCurrentStoveDeviceFlow.value = WrapperData(device, System.currentTimeMillis())
        se("setCurrentDevice**from:$tag ## $device  ")
    }

    /**
     * Refresh device
     */
    fun refreshDevice() {
        // Re-wraps the present device with a new timestamp so it is published again; with no
        // device nothing happens.
        val d = mCurrentStoveDeviceFlow.value.data ?: return
        mCurrentStoveDeviceFlow.value = WrapperData(d, System.currentTimeMillis())
    }

    /**
     * 初始化 Mqtt
     */
    fun initMqtt() {
        si("-------------- CurrentStoveDeviceX :: doInitMqtt --------------")
        // init device and mqtt
        coroutineScope.launch(Dispatchers.IO) {
            try {
                // The flag is checked and set under a lock, and only once a device is present, so
                // a call made while no device is set leaves the one-time setup for later. clear()
                // never resets it.
                val d = synchronized(this@CurrentStoveDeviceX) {
                    if (hasMqttInit) return@launch
                    val device = mCurrentStoveDeviceFlow.value.data?.device ?: return@launch
                    hasMqttInit = true
                    device
                }
                // Uses the device captured under the lock, so a device set later is not the one
                // registered here.
                xDeviceManager.initClient(App.CONTEXT)
                // 连接和注册
                xDeviceManager.connectAndRegister(d)
                // 监听响应
                xDeviceManager.mqttResponseFlow.onEach {
                    // Handlers run on IO because of the flowOn below. Collection is launched in
                    // coroutineScope and stops when clear cancels it.
                    when (it) {
                        // 设备上下线
                        is OnlineResponse -> {
                            si("[${TAG_M}]收到MQTT消息 OnlineResponse分支")
                            val status = it.status
                            // 修改设备状态 - 在线/离线
                            val currentFlow = this@CurrentStoveDeviceX.mCurrentStoveDeviceFlow.value.data
                                ?: return@onEach
                            // Online status is applied to whichever device is current, with no mac
                            // check, and its properties are kept unchanged.
                            val newDev = currentFlow.device.setOnLineAll(status)
                            this@CurrentStoveDeviceX.setCurrentDevice(
                                StoveDevice(
                                    newDev,
                                    currentFlow.properties
                                ),
                                "StoveViewModel::OnlineResponse"
                            )
                        }
                        // 设备上报属性改变
                        is ReportResponse<*> -> {
                            si("[${TAG_M}]收到MQTT消息 ReportResponse分支")
                            val mqttDevice = it.device
                            val currentFlow =
                                this@CurrentStoveDeviceX.mCurrentStoveDeviceFlow.value.data ?: return@onEach
                            val currentDevice = currentFlow.device
                            // Reports for another mac are logged and skipped, so only the current
                            // device's properties are merged.
                            if (mqttDevice.mac != currentDevice.mac) {
                                se("not this device")
                                return@onEach
                            }
                            // 上报数据
                            @Suppress("UNCHECKED_CAST")
                            val data = it.properties as Map<PropertyClassInterface, PropertyValue>
                            parseMqttJsonToDeviceDetailForProductStove(
                                data,
                                currentFlow
                            ).also { d ->
                                // a new holder of the merged properties: the same instance would be taken for no change
                                setCurrentDevice(StoveDevice(d.device, d.properties), "StoveViewModel::ReportResponse 修改MQTT回复")
                            }
                            // The OTA check below runs after the merge. It acts only when the
                            // report carries the OTA-result attribute for the reporting device.
                            si("[${TAG_M}]收到MQTT消息1 ReportResponse分支 OTA消息 ${it.properties}")
                            // ota 消息回复
                            if (it.properties.containsKey(CommonTsl.doAttributeForOTAResult(mqttDevice))) {
                                si("[${TAG_M}]OTA ---start---- ${it.properties}")
                                val otaState =
                                    CommonTsl.tryGetOTAValue(mqttDevice, it.properties)
                                si("[${TAG_M}]OTA OTA消息 $otaState")
                                if (otaState != null) {
                                    // A state of 1 emits true and any other number, such as 0,
                                    // emits false; a null state emits nothing.
                                    val isWork = otaState == 1
                                    mOtaFlow.emit(isWork)
                                }
                                si("[${TAG_M}]OTA ---end----")
                            }
                            se("[${TAG_M}]收到MQTT消息4-------------------------------------------------------------------over")
                        }

                        is InfoResponse<*> -> {
                            // 不处理
                        }
                    }
                }.flowOn(Dispatchers.IO).launchIn(coroutineScope)
            } catch (e: Throwable) {
                // This catch covers only the setup steps. Errors thrown while handling messages
                // happen in the job started by launchIn, not here. The flag is reset so a later
                // call can set up again.
                synchronized(this@CurrentStoveDeviceX) { hasMqttInit = false }
                e.printStackTrace()
            }
        }
    }

    // 清空数据
    fun clear() {
        // 清空 currentDevice
        mCurrentStoveDeviceFlow.value = WrapperData.EMPTY
        // Once cancelled, the scope runs nothing again, so a later initMqtt on this instance does
        // no setup; the listening job started by launchIn ends here too.
        coroutineScope.cancel()
        si("CurrentStoveDeviceX clear")
        // disConnect mqtt
        xDeviceManager.disconnect()
    }

    /**
     * 尝试获取灶具实例对象
     */
    fun tryInitializer(device: Device): StoveDevice {
        // Builds a StoveDevice from the device's own property data through its parsed product,
        // without storing it; callers must pass it to setCurrentDevice before initMqtt can
        // proceed.
        val p = device.parseProduct().parse(device.property, "tryInitializer")
        return StoveDevice(
            device = device,
            properties = p.toMutableMap()
        )
    }
}
