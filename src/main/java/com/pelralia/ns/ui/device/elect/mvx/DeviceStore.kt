/*
 * Holds one process-wide current stove device behind a StateFlow and keeps it in step with MQTT
 * messages. The companion's initElectDevice clears any earlier store, creates a new one, picks the
 * product provider through tryInitializer and publishes the first snapshot. initMqtt must run
 * after that, because it reads the device through current rather than through this. Online, report
 * and info messages then either replace the snapshot or emit on the online, OTA result and OTA
 * version flows. After clear has cancelled the scope, nothing launched on this instance runs, so a
 * new store comes only from initElectDevice.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.App
import com.pelralia.ns.ElectTag
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.BizException
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.asString
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.model.setOnLineAll
import com.pelralia.ns.data.module.mqtt.data.InfoResponse
import com.pelralia.ns.data.module.mqtt.data.MqttResponse
import com.pelralia.ns.data.module.mqtt.data.OnlineResponse
import com.pelralia.ns.data.module.mqtt.data.ReportResponse
import com.pelralia.ns.data.module.mqtt.data.parseMqttJsonToDeviceDetailForProductStove
import com.pelralia.ns.data.module.mqtt.manager.NorMqttManager
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.data.module.mqtt.tsl.kv.CommonTsl
import com.pelralia.ns.data.module.mqtt.tsl.kv.ElectGetterAndSetterProvider
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.WrapperData
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Read through the companion's current; each initElectDevice call makes a new instance, and the
 * old one is cleared first.
 */
class DeviceStore {

    /**
     * Set only by tryInitializer, and only for ElectHeaterProduct or SPlusHeaterProduct. Reading
     * provider before that, or for any other product, throws UninitializedPropertyAccessException.
     */
    private lateinit var _provider: ElectGetterAndSetterProvider<*>
    val provider: ElectGetterAndSetterProvider<*> get() = _provider
    private var _product: Product<*>? = null

    /**
     * SupervisorJob keeps one failed collector from cancelling the other jobs. The default Main
     * dispatcher is overridden to IO only in initMqtt.
     */
    private val coroutineScope = CoroutineScope(
        SupervisorJob() + CoroutineName("DeviceStore" + System.currentTimeMillis()) + Dispatchers.Main
    )

    // 对外暴露不可变 StateFlow（窄视图）
    private val mCurrentStoveDeviceFlow: MutableStateFlow<WrapperData<StoveDevice?>> =
        MutableStateFlow(WrapperData.EMPTY)
    /**
     * StateFlow drops a value equal to the one it holds. Every writer goes through
     * updateCurrentDevice, which stamps each wrapper with the time of the call.
     */
    val currentStoveDeviceFlow: StateFlow<WrapperData<StoveDevice?>> = mCurrentStoveDeviceFlow.asStateFlow()
    val currentStoveDevice: StoveDevice? get() = currentStoveDeviceFlow.value.data

    /**
     * Does nothing when there is no current device. The copy changes only nickName and keeps the
     * same properties map.
     */
    fun updateDeviceName(name: String) {
        currentStoveDevice?.let { old ->
            val newDevice = old.device.copy(nickName = name)
            updateCurrentDevice(StoveDevice(newDevice, old.properties), "DeviceStore::updateDeviceName")
        }
    }

    /**
     * newProperties is the same map object as old.properties, so the writes change it in place.
     * Keys in the argument overwrite matching entries, and all other keys keep their old values.
     */
    fun updateProperties(properties: Map<PropertyClassInterface, PropertyValue>) {
        currentStoveDevice?.let { old ->
            val newProperties = old.properties
            properties.forEach { (property, value) ->
                newProperties[property] = value
            }
            updateCurrentDevice(
                device = StoveDevice(old.device, newProperties),
                tag = "StoveViewModel::updateDeviceName"
            )
        }
    }


    /**
     * All snapshot changes in this class go through here, which also logs the online flag and the
     * whole device.
     */
    fun updateCurrentDevice(device: StoveDevice, tag: String) {
        si("setCurrentDevice" + tag + "==>${device.device.onLine} \n $device)")
        mCurrentStoveDeviceFlow.value = WrapperData(device, System.currentTimeMillis())
    }

    /**
     * Created lazily on first access through mqttManager. A clear before initMqtt still creates it
     * just to disconnect it.
     */
    private val xDeviceManager: NorMqttManager by lazy { NorMqttManager() }
    val mqttManager: NorMqttManager get() = xDeviceManager
    /**
     * These shared flows have no replay and no buffer. An emit with no subscriber is lost, and
     * otherwise it suspends until every subscriber has taken it.
     */
    internal val mOtaFlow: MutableSharedFlow<Boolean> = MutableSharedFlow()
    val otaFlow: SharedFlow<Boolean> = mOtaFlow.asSharedFlow()
    private val mOtaVersionFlow: MutableSharedFlow<String> = MutableSharedFlow()
    val otaVersionFlow: SharedFlow<String> = mOtaVersionFlow.asSharedFlow()
    private val _OnLineFlow: MutableSharedFlow<Boolean> = MutableSharedFlow()
    val onLineFlow: SharedFlow<Boolean> = _OnLineFlow.asSharedFlow()
    private var hasMqttInit = false
    fun initMqtt() {
        si("-------------- CurrentStoveDeviceX :: doInitMqtt --------------")
        coroutineScope.launch(Dispatchers.IO) {
            runCatching {
                // The flag is set only once a current device is present, so a call made while no
                // device is set leaves the one-time setup for later; a failure resets it.
                if (hasMqttInit) return@launch
                // current is the store set most recently by initElectDevice. If none was ever set,
                // the getter throws, and runCatching catches that and resets the flag.
                val stoveDevice = current.currentStoveDevice ?: return@launch
                val myDevice = stoveDevice.device ?: return@launch
                hasMqttInit = true

                mqttManager.initClient(App.CONTEXT)

                // Relays the manager's online status. Because it runs in this store's scope, clear
                // stops it.
                mqttManager.onLineFlow
                    .onEach { _OnLineFlow.emit(it) }
                    .launchIn(coroutineScope)
                // flowOn moves the onEach handling upstream of it onto IO. launchIn ties the
                // collection to coroutineScope, so it ends when clear cancels the scope.
                mqttManager.mqttResponseFlow
                    .onEach { mqttResponse ->
                        se("[CurrentStoveDeviceX]收到MQTT消息 message: " + mqttResponse)
                        when (mqttResponse) {
                            is OnlineResponse -> {
                                si("[CurrentStoveDeviceX]收到MQTT消息 OnlineResponse分支")
                                val isOnline = mqttResponse.status
                                // An online status only flips the device's online flags through
                                // setOnLineAll and keeps the existing properties. With no current
                                // device, the message is dropped.
                                val stoveDevice1 = current.currentStoveDevice ?: return@onEach
                                val newDevice = stoveDevice1.device?.setOnLineAll(isOnline) ?: return@onEach
                                LogUtil.i("==>" + newDevice.onLine, "_uiStatus_")
                                current.updateCurrentDevice(
                                    StoveDevice(newDevice, stoveDevice1.properties),
                                    "StoveViewModel::OnlineResponse"
                                )
                            }

                            is ReportResponse<*> -> {
                                si("[CurrentStoveDeviceX]收到MQTT消息 ReportResponse分支")
                                val mDevice = mqttResponse.device
                                val stoveDevice1 = current.currentStoveDevice ?: return@onEach
                                // 发现是自己的
                                if (mDevice.mac != stoveDevice1.device.mac) {
                                    se("not this device")
                                    return@onEach
                                }

                                // Merges the reported properties into the current device instead
                                // of rebuilding it from the Device alone. The cast is unchecked,
                                // so wrong key or value types surface only where they are used.
                                val newStoveDevice = parseMqttJsonToDeviceDetailForProductStove(
                                    mqttResponse.properties as Map<PropertyClassInterface, PropertyValue>,
                                    stoveDevice1,
                                )
                                current.updateCurrentDevice(newStoveDevice, "StoveViewModel::ReportResponse")
                                si("[CurrentStoveDeviceX]收到MQTT消息1 ReportResponse分支 检查OTA消息 ${mqttResponse.properties}")
                                // The OTA result key depends on the reporting device. The same
                                // report has already updated the snapshot before the OTA check
                                // runs.
                                val contain = mqttResponse.properties.containsKey(CommonTsl.doAttributeForOTAResult(mDevice))
                                if (contain) {
                                    si("[CurrentStoveDeviceX]收到MQTT消息2 ReportResponse分支 OTA消息")
                                    val i = CommonTsl.tryGetOTAValue(mDevice, mqttResponse.properties)
                                    si("[CurrentStoveDeviceX]收到MQTT消息3 ReportResponse分支 OTA消息 $i")
                                    // A value of 1 emits true, any other integer emits false, such
                                    // as 0 giving false, and null emits nothing.
                                    i?.let { mOtaFlow.emit(it == 1) }
                                }
                                se("[CurrentStoveDeviceX]收到MQTT消息4-------------------------------------------------------------------over")
                            }

                            is InfoResponse<*> -> {
                                // The message must hold both Version and MAC, but only the version
                                // is emitted. A missing or empty version emits nothing.
                                val property = mqttResponse.properties
                                val hasVersionAndMac =
                                    property.containsKey(ElectHeaterPropertyClass.Version) && property.containsKey(ElectHeaterPropertyClass.MAC)
                                if (hasVersionAndMac) {
                                    val version = property[ElectHeaterPropertyClass.Version]?.asString() ?: ""
                                    if (version.isNotEmpty()){
                                        mOtaVersionFlow.emit(version)
                                    }
                                }

                            }
                        }
                    }
                    .flowOn(Dispatchers.IO)
                    .launchIn(coroutineScope)

                // Connects only after both collectors have been launched. Exceptions thrown later
                // inside those collectors run in their own coroutines, so this runCatching does
                // not catch them.
                mqttManager.connectAndRegister(myDevice)
            }.onFailure {
                hasMqttInit = false
                it.printStackTrace()
            }
        }
    }

    /**
     * Cancelling first stops the collectors, so no late MQTT message can replace the EMPTY
     * snapshot set below.
     */
    fun clear() {
        coroutineScope.cancel()
        mqttManager.disconnect()
        hasMqttInit = false
        mCurrentStoveDeviceFlow.value = WrapperData.EMPTY
        si("CurrentStoveDeviceX clear")
    }

    /**
     * Products listed as unsupported throw BizException with code -1 before anything is parsed.
     * ElectHeaterProduct and SPlusHeaterProduct set the provider. Any other product falls through
     * to parsing with no provider set. The parsed properties are copied into a mutable map so that
     * updateProperties can write into it.
     */
    fun tryInitializer(device: Device, timing: DeviceDetailTiming): StoveDevice {
        val product: Product<*> = device.parseProduct()
        _product = product
        if (product == BaiduHeaterProduct) {
            throw BizException(-1, "$product 不支持DeviceStore")
        } else if (product == Product.EMPTY) {
            throw BizException(-1, "$product 不支持DeviceStore")
        } else if (product == ElectHeaterProduct) {
            _provider = ElectHeaterProduct.provider
        } else if (product == SelfHeaterProduct) {
            throw BizException(-1, "$product 不支持DeviceStore")
        } else if (product == SelfStoveProduct) {
            throw BizException(-1, "$product 不支持DeviceStore")
        } else if (product == SelfStoveTuoBangProduct) {
            throw BizException(-1, "$product 不支持DeviceStore")
        } else if (product == SPlusHeaterProduct) {
            _provider = SPlusHeaterProduct.provider
        }
        val properties = product.parse(device.property, "tryInitializer")
        return StoveDevice(device = device, properties = properties.toMutableMap())
    }

    companion object {

        private const val TAG_M = "DeviceStore"

        /**
         * Reading current before the first initElectDevice throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var privateDeviceStore: DeviceStore

        @JvmStatic
        val current: DeviceStore
            get() = privateDeviceStore

        /**
         * x只单独只给各个设备：供各个设备界面初次使用
         */
        @JvmStatic
        fun initElectDevice(device: StoveDevice) {
            // The previous store's scope is cancelled and its client disconnected before it is
            // replaced.
            if (::privateDeviceStore.isInitialized) {
                privateDeviceStore.clear()
            }
            ElectTag.add("DeviceStore", "--------------------z-z-z-----------------------")
            ElectTag.add("DeviceStore", "--------------------z-z-z-----------------------")
            ElectTag.add("DeviceStore", "--------------------z-z-z-----------------------")
            ElectTag.start()
            // The new instance is assigned before tryInitializer runs. If that call throws,
            // current already points to a store with no published device.
            privateDeviceStore = DeviceStore()
            val initializer = privateDeviceStore.tryInitializer(device.device, DeviceDetailTiming.FROM_LIST)
            privateDeviceStore.updateCurrentDevice(initializer, "initElectDevice")
        }

        /**
         * si writes each message both to the info log and to ElectTag under "elect_i"; se does the
         * same at error level under "elect_e".
         */
        fun si(msg: String) {
            LogUtil.i(msg, "DeviceStore")
            ElectTag.add("elect_i", msg)
        }

        fun se(msg: String) {
            LogUtil.e(msg, "DeviceStore")
            ElectTag.add("elect_e", msg)

        }
    }

    enum class DeviceDetailTiming(val desc: String) {
        FROM_LIST("跳转前，从设备列表"), LOAD_DATA("加载（刷新）设备详情");

    }

}
