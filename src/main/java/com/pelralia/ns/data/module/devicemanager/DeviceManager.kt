/*
 * Keeps one current device, wrapped with its parsed properties, in a state flow and keeps it in
 * step with an MQTT connection. setDevice parses the device's property text, records its online
 * state, publishes the wrapper and then calls initMqtt. initMqtt builds credentials from the user
 * holder, starts collectors for incoming messages and connection state, and connects while
 * subscribing to the device's UP and STATUS topics. Incoming reports are merged into the wrapper's
 * properties and online flag. Writes go the other way as a set message published on the device's
 * topic. clear empties the flow, cancels the collectors' scope and disconnects.
 */
package com.pelralia.ns.data.module.devicemanager

import android.app.Application

import com.pelralia.ns.MqttTag
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.MqttInfo
import com.pelralia.ns.data.model.Online
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.AdvanceMqttClient
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.data.TopicAndMessage
import com.pelralia.ns.data.module.mqtt.hadlinks.Attribute
import com.pelralia.ns.data.module.mqtt.hadlinks.FotaResult
import com.pelralia.ns.data.module.mqtt.hadlinks.HadCategory
import com.pelralia.ns.data.module.mqtt.hadlinks.HadMqttData
import com.pelralia.ns.data.module.mqtt.hadlinks.HadParam
import com.pelralia.ns.data.module.mqtt.hadlinks.InfoUpCmd
import com.pelralia.ns.data.module.mqtt.hadlinks.MQTTMessage
import com.pelralia.ns.data.module.mqtt.hadlinks.OnlineCmd
import com.pelralia.ns.data.module.mqtt.hadlinks.ReportCmd
import com.pelralia.ns.data.module.mqtt.hadlinks.SetMQTTMessage
import com.pelralia.ns.data.module.mqtt.hadlinks.mqttGson
import com.pelralia.ns.data.module.mqtt.hadlinks.toHadMqttData
import com.pelralia.ns.data.module.mqtt.manager.createValue
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// MQTT连接、device的管理对象
class DeviceManager(application: Application) : IDeviceManager<Device> {

    companion object {
        private const val TAG = "DeviceManager"

        /** The broker; the system properties ns.mqtt.url and ns.mqtt.ssl point the app at another one (the stand-in, in runs here). */
        private val MQTT_URL get() = System.getProperty("ns.mqtt.url") ?: "ssl://mqtt.example:8886"
        /**
         * A missing property falls back to true; any text other than "true" in any letter case
         * reads as false.
         */
        private val MQTT_SSL get() = System.getProperty("ns.mqtt.ssl")?.toBoolean() ?: true

        private fun logInfo(msg: String) {
            LogUtil.i(msg, TAG)
        }

        private fun logError(msg: String) {
            LogUtil.e(msg, TAG)
        }
    }

    /**
     * 协程scope
     * 用SupervisorScope保证：多个Job之间的任何一个出现异常不会相互影响和传播
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineName("DeviceManager"))

    /**
     * MQTT实现对象
     */
    private val client = AdvanceMqttClient(application)

    //------------------------------------------------wrapper device START----------------------------------------------------
    /**
     * 设置当前[Device]，已设置的会重新设置。
     */
    override fun setDevice(device: Device) {
        // A previous wrapper is replaced, and initMqtt runs again below, cancelling the earlier
        // collectors before starting new ones.
        if (currentDeviceFlow.value != null) {
            logError("[setDevice]already set device.reset it.")
            currentDeviceFlow.value = null
        }

        // The device's raw property text is parsed against the SPlusProps property set before the
        // online flag is added on top.
        val parseProperties = PropsParser.parser.parse(device.property, SPlusProps.props, "DeviceComposeViewModel")

        // 根据底层Device的OnLine状态写入到SPlusProps中的OnLine字段
        val propertiesWithOnLine =
            parseProperties.apply(
                IntProperty(
                    Props.Online.key, if (device.onLine == Online.On) 1 else 0
                )
            )

        // 维护当前WrapperDevice到Flow
        currentDeviceFlow.value = WrapperDevice(device, propertiesWithOnLine, false)

        // Must run after the wrapper is published, because initMqtt reads the device back from
        // wrapperDeviceFlow and returns early when it is null.
        initMqtt()
    }

    /**
     * 更新当前[Device]
     * PS：会对[Device].type和[Device].code进行递补处理
     */
    fun updateDevice(newDevice: Device) {
        // Does nothing until setDevice has run. The new properties are applied onto the current
        // ones. Type and code come from the current device, overriding whatever newDevice carries.
        val currentWrapperDevice = currentDeviceFlow.value ?: return
        val oldType = currentWrapperDevice.device.type
        val type = oldType
        val code = currentWrapperDevice.device.code
        val parseProperties =
            PropsParser.parser.parse(newDevice.property, SPlusProps.props, "DeviceComposeViewModel")
        val updatedProperties = currentWrapperDevice.props.apply(parseProperties)
        val updatedDevice = newDevice.copy(
            type = type, code = code
        )
        // copy replaces only the first two fields (device and props), so the wrapper's connection
        // status is kept.
        currentDeviceFlow.value = currentDeviceFlow.value?.copy(updatedDevice, updatedProperties)
    }

    /**
     * 可订阅的[WrapperDevice]数据流
     */
    private val currentDeviceFlow = MutableStateFlow<WrapperDevice?>(null)
    /**
     * Read-only view for subscribers; all writes go through currentDeviceFlow inside this class.
     */
    val wrapperDeviceFlow = currentDeviceFlow.asStateFlow()

    //------------------------------------------------wrapper device END----------------------------------------------------

    //------------------------------------------------Mqtt START----------------------------------------------------
    private lateinit var mqttInfo: MqttInfo

    /**
     * Held so a repeated initMqtt can cancel the previous collectors, so that each message is not
     * handled twice.
     */
    private var messageJob: Job? = null
    private var onLineJob: Job? = null

    private fun initMqtt() {
        logInfo("[initMqtt]")
        // Without a current device nothing is connected and mqttInfo stays unset.
        val mqttDevice = wrapperDeviceFlow.value?.device ?: return
        //获取当前device的 AppType
        val appType = mqttDevice.appType().strValue
        // mqtt相关参数封装
        val userID = UserHolder.sUserID

        val token = UserHolder.sToken

        val username = HadParam.mqttUserName(userID)
        val password = HadParam.mqttPassword(token)
        // The current time in milliseconds is passed along with the app type and user id.
        val clientID = HadParam.mqttClientID(mqttDevice.appType(), userID, System.currentTimeMillis())
        MqttTag.add(TAG, "[connectAndRegister] appType= $appType")
        // mqttInfo is assigned only here, so it must not be read before a device has been set.
        mqttInfo = MqttInfo(username, password, clientID, MQTT_URL, MQTT_SSL)

        MqttTag.add(TAG, "connectAndRegister")
        MqttTag.add(TAG, "userID:$userID")
        // Token and password are masked in the tag log; user id, user name and client id are
        // written in clear.
        MqttTag.add(TAG, "token:***")
        MqttTag.add(TAG, "username:$username")
        MqttTag.add(TAG, "password:***")
        MqttTag.add(TAG, "clientID:$clientID")
        MqttTag.add(TAG, "MQTT_URL:$MQTT_URL")
        // 维护 MQTT 接收报文数据流，PS:报文接收在清理前不做取消订阅动作
        messageJob?.cancel()
        // The collector captures mqttDevice from this call, so incoming topics are matched against
        // this device's app type and MAC, not a later one.
        messageJob = client.messageFlow.onEach {
            logInfo("[initMqtt] messageFlow$it")
            parseMessage(mqttDevice, it)
        }.launchIn(coroutineScope)

        // 维护 MQTT OnLine数据流，PS:MQTT OnLine数据在本DeviceManager声明周期内不做取消订阅动作
        onLineJob?.cancel()
        // Connection changes only flip connectStatus on the wrapper; they do not touch its props.
        onLineJob = client.onLineFlow.onEach {
            logInfo("[initMqtt] onLineFlow$it")
            parseMQTTConnectStatus(mqttDevice, it)
        }.launchIn(coroutineScope)

        // Both topics are built from the same app type and MAC that isMatch uses later to route
        // incoming messages.
        val topicUp = HadCategory.createTopic(HadCategory.UP, appType, mqttDevice.mac)
        val topicStatus = HadCategory.createTopic(HadCategory.STATUS, appType, mqttDevice.mac)
        // 连接并订阅 UP、STATUS topic
        client.connectAndRegister(mqttInfo, arrayOf(topicUp, topicStatus), mqttDevice)

        logInfo("[initMqtt] over")
    }

    /**
     * 解析MQTT 连接数据
     */
    private fun parseMQTTConnectStatus(device: Device, onLine: Boolean) {
        logInfo("[parseMQTTConnectStatus] device=${device.mac} onLine=$onLine")
        // update keeps the rest of the wrapper; when no device is set, the value stays null.
        currentDeviceFlow.update { it?.copy(connectStatus = onLine) }
    }

    /**
     * 解析MQTT报文
     *  ON OFF LINE -    写入 DeviceOnLIne - 数据流刷新
     *  REPORT - 数据写入当前device的 props 中 - 数据流刷新
     *
     * PS:一个[Device]会关联一个[WrapperDevice]；
     * DeviceManager与Device是一对一关系，即一个DeviceManager关联一个Device。
     */
    private fun parseMessage(device: Device, topicAndMessage: TopicAndMessage) {
        logInfo("[parseMessage] device=${device.mac} message=$topicAndMessage")
        // Messages that arrive after the flow has been emptied are dropped.
        val currentWrapperDevice = currentDeviceFlow.value ?: return
        val props = currentWrapperDevice.props
        val topic = topicAndMessage.topic
        val message = topicAndMessage.message
        // 不同命令解析
        if (isMatch(device, topic, HadCategory.UP)
            or isMatch(device, topic, HadCategory.REPLY)
            or isMatch(device, topic, HadCategory.INFO)
        ) {
            // UP, REPLY and INFO share one path. The payload is decoded, its params are
            // re-serialised to JSON and parsed against SPlusProps. A payload that fails to decode
            // or parse ends the handling silently. Missing params become an empty string.
            val hadMqttData: HadMqttData = parseHadMqttData(topicAndMessage) ?: return
            val mqttParams = hadMqttData.params ?: ""
            val strParams = mqttGson.toJson(mqttParams)
            val parseProps = PropsParser.parser.parse(strParams, SPlusProps.props, TAG) ?: return
            // In this branch only report and attribute commands change state; info-up, FOTA result
            // and any other command are accepted and ignored.
            when (hadMqttData.cmd) {
                ReportCmd.cmd, Attribute.cmd -> {
                    // The return inside this inline lambda leaves parseMessage entirely, so an
                    // emptied wrapper also skips the OTA check below. update may rerun the lambda
                    // if the flow changed meanwhile, so it computes only from its argument.
                    currentDeviceFlow.update { wrapperDevice ->
                        wrapperDevice ?: return
                        val updatedProps = wrapperDevice.props.apply(parseProps)

                        // 给SPlusProps中的OnLine字段与底层Device的OnLine对齐
                        val realDevice =

                            wrapperDevice.device.copy(
                                onLine = if (with(SPlusProps) { updatedProps.isOnlineCommon() }) Online.On else Online.Off
                            )

                        // 维护当前WrapperDevice到Flow
                        wrapperDevice.copy(realDevice, updatedProps)
                    }
                    // Only a report that carries an OTA result signals completion (the merged props keep it).
                    if (!parseProps.containsKey(Props.Ota.OTAResult.key)) return
                    /**
                     * 更新完成
                     */
                    if (with(SPlusProps) { parseProps.tryGetOTAResult() }) {
                        // A new coroutine is needed because parseMessage does not suspend. The
                        // flow has no replay, so only collectors subscribed at that moment receive
                        // the Unit, and emit waits until they take it.
                        coroutineScope.launch {
                            internalOtaResultFlow.emit(Unit)
                        }
                    }
                }

                InfoUpCmd.cmd -> {
                }

                FotaResult.cmd -> {
                }

                else -> {
                }
            }
        } else if (isMatch(device, topic, HadCategory.STATUS)) {
            // STATUS topics go through the same decoding, but only the online command is applied;
            // other commands are dropped.
            val hadMqttData: HadMqttData = parseHadMqttData(topicAndMessage) ?: return
            val mqttParams = hadMqttData.params ?: ""
            val strParams = mqttGson.toJson(mqttParams)
            val parseProps = PropsParser.parser.parse(strParams, SPlusProps.props, TAG) ?: return
            when (hadMqttData.cmd) {
                OnlineCmd.cmd -> {
                    currentDeviceFlow.update { wrapperDevice ->
                        wrapperDevice ?: return
                        val updatedProps = wrapperDevice.props.apply(parseProps)
                        // 给SPlusProps中的OnLine字段与底层Device的OnLine对齐
                        val realDevice = wrapperDevice.device.copy(
                            onLine = if (with(SPlusProps) { updatedProps.isOnlineCommon() }) Online.On else Online.Off
                        )
                        // 维护当前WrapperDevice到Flow
                        wrapperDevice.copy(realDevice, updatedProps)
                    }
                }
            }
        } else {
            // Any other topic, including one carrying a different MAC, is logged and ignored.
            logError("不支持的topic：$topic")
        }
    }

    /**
     * 解析[HadMqttData]数据
     */
    private fun parseHadMqttData(message: TopicAndMessage): HadMqttData? {
        // A null message or payload decodes from empty text. Only JsonParseException is turned
        // into null here; other exceptions are not caught.
        val messageStr = String(message.message?.payload ?: byteArrayOf())
        // The anonymous TypeToken subclass captures HadMqttData as the target type for fromJson.
        val type = object : TypeToken<HadMqttData>() {}.type
        return try {
            mqttGson.fromJson<HadMqttData>(messageStr, type)
        } catch (e: JsonParseException) {
            logError("[parseHadMqttData] ${e.message}")
            null
        }
    }

    /**
     * The topic is rebuilt from the device's app type and MAC and compared exactly; for example, a
     * STATUS message for another MAC does not match STATUS here.
     */
    private fun isMatch(device: Device, topic: String, category: HadCategory): Boolean {
        return topic == HadCategory.createTopic(category, device.appType().strValue, device.mac)
    }

    /**
     * MQTT-连接状态
     */
    fun isConnected(): Boolean {
        return client.isConnected()
    }

    /**
     * The topic is built for the message's own category, so the message decides where it goes.
     */
    private suspend fun <T> publish(device: MqttDevice, message: MQTTMessage<T>): Boolean {
        val topic = HadCategory.createTopic(message.category, device.appType().strValue, device.mac)
        val qos = message.qos
        // Only a retain value of exactly 1 publishes a retained message; 0, 2 or any other value
        // does not.
        val isRetained = message.retain == 1

        // 转换为json字符串
        val messageByteArray = message.toHadMqttData().toByteArray()
        // The result is whatever the client reports for the publish; this method adds no retry.
        return client.publishSuspend(topic, messageByteArray, qos, isRetained)
    }

    suspend fun <T> publish(message: MQTTMessage<T>): Boolean {
        // Returns false without publishing when no device is set.
        val mqttDevice = wrapperDeviceFlow.value?.device ?: return false
        return publish(mqttDevice, message)
    }

    /**
     * No replay, so an OTA completion emitted before a collector subscribes is not seen by it.
     */
    private val internalOtaResultFlow = MutableSharedFlow<Unit>()

    val otaResultFlow: SharedFlow<Unit> = internalOtaResultFlow.asSharedFlow()

    override suspend fun writeProperties(value: Array<PropertyValue>): Boolean {
        val mqttDevice = wrapperDeviceFlow.value?.device ?: return false
        // Each property value becomes one entry of the set message's map; when two values give the
        // same key, the later one wins.
        val directivesMap = value.associate { property ->
            createValue(property)
        }
        return publish(mqttDevice, SetMQTTMessage(directivesMap))
    }

    //------------------------------------------------Mqtt END----------------------------------------------------

    override fun readProperties(): Any {
        TODO()
    }

    /**
     * 清除设备相关订阅、缓存数据[currentDeviceFlow.value]。
     */
    override fun clear() {
        // The flow is emptied first so that late messages are dropped by parseMessage. Then the
        // scope is cancelled, which stops both collectors, and the connection is closed last.
        logInfo("[clear]")
        // 流中数据置空
        currentDeviceFlow.value = null

        // 取消协程，释放订阅。
        coroutineScope.cancel()

        //关闭、释放mqtt
        client.disconnect()
    }


    /**
     * Exposes a DeviceManager to whatever implements it.
     */
    interface Factory {
        val deviceManager: DeviceManager

    }
}
