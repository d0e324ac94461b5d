/*
 * Connects one device to an MQTT broker with credentials built from the logged-in user and turns
 * its incoming messages into typed responses. Messages from the client's messageFlow go to
 * parseMessage. It decodes the JSON into HadMqttData, re-serializes the params and hands them to
 * the device's parsed Product. It then pushes a ReportResponse, InfoResponse or OnlineResponse
 * into an unbounded channel that is exposed as mqttResponseFlow. Online state from the client is
 * forwarded the same way to onLineFlow. initClient must run before connectAndRegister, publish or
 * isConnected, because they use the lateinit client.
 */
package com.pelralia.ns.data.module.mqtt.manager

import android.content.Context
import com.pelralia.ns.MqttTag
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.MqttInfo
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.AdvanceMqttClient
import com.pelralia.ns.data.module.mqtt.mqttError
import com.pelralia.ns.data.module.mqtt.mqttInfo
import com.pelralia.ns.data.module.mqtt.data.InfoResponse
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.data.MqttResponse
import com.pelralia.ns.data.module.mqtt.data.OnlineResponse
import com.pelralia.ns.data.module.mqtt.data.ReportResponse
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
import com.pelralia.ns.data.module.mqtt.hadlinks.mqttGson
import com.pelralia.ns.data.module.mqtt.hadlinks.toHadMqttData
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn

class NorMqttManager : AbsMqttManager() {
    private lateinit var mMqttClient: AdvanceMqttClient
    private lateinit var mMqttInfo: MqttInfo
    /**
     * Set from the device in connectAndRegister. While it is null, parseMessage drops every
     * message, because parse is reached through a safe call that returns early.
     */
    private var mProduct: Product<*>? = null

    /**
     * With unlimited capacity, trySendBlocking in parseMessage never has to wait for room.
     * SharingStarted.Eagerly collects from construction onward, and replay 0 means a subscriber
     * only sees responses emitted after it subscribed; responses sent while nobody is subscribed
     * are lost.
     */
    private val _mqttResponse = Channel<MqttResponse>(Channel.UNLIMITED)
    val mqttResponseFlow: SharedFlow<MqttResponse> =
        _mqttResponse.receiveAsFlow().shareIn(
            scope = coroutineScope,
            started = SharingStarted.Eagerly,
            replay = 0
        )

    /**
     * Buffered and shared the same way as the response channel. It is fed by the collector on the
     * client's onLineFlow that connectAndRegister launches.
     */
    private val _onLineChannel = Channel<Boolean>(Channel.UNLIMITED)
    val onLineFlow: SharedFlow<Boolean> =
        _onLineChannel.receiveAsFlow().shareIn(
            scope = coroutineScope,
            started = SharingStarted.Eagerly,
            replay = 0
        )

    override fun initClient(context: Context) {
        mMqttClient = AdvanceMqttClient(context)
    }

    /**
     * The user id and token are read from UserHolder when this is called. The client id is also
     * given the current time in milliseconds. The device is used both for the topics and as the
     * MqttDevice passed to parseMessage.
     */
    override fun connectAndRegister(device: Device) {
        val userId = UserHolder.sUserID
        val token = UserHolder.sToken
        val username = HadParam.mqttUserName(userId)
        val password = HadParam.mqttPassword(token)
        val clientId = HadParam.mqttClientID(device.appType(), userId, System.currentTimeMillis())
        mProduct = device.parseProduct()
        mMqttInfo = MqttInfo(username, password, clientId, MQTT_URL, MQTT_SSL)
        MqttTag.add("NorMqttManager", "connectAndRegister")
        MqttTag.add("NorMqttManager", "userID:$userId")
        MqttTag.add("NorMqttManager", "username:$username")
        MqttTag.add("NorMqttManager", "clientID:$clientId")
        MqttTag.add("NorMqttManager", "MQTT_URL:$MQTT_URL")

        // These collectors are launched in coroutineScope on every call and are not cancelled
        // here, so each call adds another consumer of the client's flows.
        mMqttClient.messageFlow.onEach {
            parseMessage(device, it)
        }.launchIn(coroutineScope)

        mMqttClient.onLineFlow.onEach {
            _onLineChannel.send(it)
        }.launchIn(coroutineScope)

        val appType = device.appType().strValue
        mqttInfo(
            "[connectAndRegister] mProduct = $mProduct appType= $appType",
            "NorMqttManager"
        )
        // Only the UP and STATUS topics are subscribed. parseMessage also accepts REPLY and INFO
        // topics, which are not in this list.
        val topic = HadCategory.UP.createTopic(appType, device.mac)
        val topic2 = HadCategory.STATUS.createTopic(appType, device.mac)
        mMqttClient.connectAndRegister(mMqttInfo, arrayOf(topic, topic2), device)
    }

    /**
     * A topic matches only by exact string equality with the topic built from the device's appType
     * and mac. Any other topic, including one for a different device, reaches the error branch.
     */
    override fun parseMessage(mqttDevice: MqttDevice, topicAndMessage: TopicAndMessage) {
        val topic = topicAndMessage.topic
        if (isMatch(mqttDevice, topic, HadCategory.UP)
            or isMatch(mqttDevice, topic, HadCategory.REPLY)
            or isMatch(mqttDevice, topic, HadCategory.INFO)
        ) {
            // Returns early when the payload is missing or is not valid JSON, so the message
            // produces no response.
            val hadMqttData = parseHadMqttData(topicAndMessage) ?: return
            LogUtil.e("up a hadMqttData=$hadMqttData", "parseMessage")
            val params = hadMqttData.params
            // params is turned back into JSON text for the Product parser. FROM_MQTT tags the
            // parse as MQTT-originated, and isFromMQTT lets other code test that tag.
            val json = mqttGson.toJson(params ?: "")
            val properties = mProduct?.parse(json, FROM_MQTT) ?: return
            LogUtil.e("up z properties=$properties", "parseMessage")
            mockMqttJson(mqttDevice)
            // ReportCmd and Attribute both produce a ReportResponse, and InfoUpCmd and FotaResult
            // both produce an InfoResponse. Any other cmd is parsed but emits nothing. The result
            // of trySendBlocking is ignored.
            when (hadMqttData.cmd) {
                ReportCmd.cmd, Attribute.cmd -> _mqttResponse.trySendBlocking(
                    ReportResponse(mqttDevice, properties)
                )
                InfoUpCmd.cmd -> _mqttResponse.trySendBlocking(
                    InfoResponse(mqttDevice, properties)
                )
                FotaResult.cmd -> _mqttResponse.trySendBlocking(
                    InfoResponse(mqttDevice, properties)
                )
                else -> {}
            }
        } else if (isMatch(mqttDevice, topic, HadCategory.STATUS)) {
            val hadMqttData = parseHadMqttData(topicAndMessage) ?: return
            val params = hadMqttData.params
            val json = mqttGson.toJson(params ?: "")
            val properties = mProduct?.parse(json, FROM_MQTT) ?: return
            // On the STATUS topic only OnlineCmd emits a response. Other commands are parsed and
            // then discarded.
            when (hadMqttData.cmd) {
                OnlineCmd.cmd -> {
                    val hadPropertyInt =
                        mProduct?.parseOnLine(properties, "") ?: return
                    _mqttResponse.trySendBlocking(
                        OnlineResponse(mqttDevice, hadPropertyInt)
                    )
                }
            }
        } else {
            mqttError("不支持的topic：$topic")
        }
    }

    private fun parseHadMqttData(message: TopicAndMessage): HadMqttData? {
        // The payload bytes are decoded with the platform default charset. A missing message or
        // payload becomes empty text, for which Gson returns null.
        val json = message.message?.payload?.let { String(it) } ?: ""
        MqttTag.add("NorMqttManager", "json= $json")
        // Exceptions Gson throws on malformed JSON are caught, logged through mqttError and turned
        // into a null result.
        return runCatching<HadMqttData?> {
            mqttGson.fromJson(json, object : TypeToken<HadMqttData>() {}.type)
        }.onFailure { mqttError("invalid payload: ${it.message}") }.getOrNull()
    }

    private fun isMatch(
        mqttDevice: com.pelralia.ns.data.module.mqtt.data.MqttDevice,
        topic: String,
        category: HadCategory
    ): Boolean {
        val appType = mqttDevice.appType().strValue
        return topic == category.createTopic(appType, mqttDevice.mac)
    }

    /**
     * The topic comes from the message's category plus the device's appType and mac. retain is an
     * int flag, and only the value 1 sets retain. The method returns whatever publishSuspend
     * reports.
     */
    override suspend fun <T> publish(device: MqttDevice, message: MQTTMessage<T>): Boolean {
        val appType = device.appType().strValue
        return mMqttClient.publishSuspend(
            message.category.createTopic(appType, device.mac),
            message.toHadMqttData().toByteArray(),
            message.qos,
            message.retain == 1
        )
    }

    override fun disconnect() {
        // Returns without doing anything when initClient was never called. A failure during
        // disconnect is printed and swallowed.
        if (!this::mMqttClient.isInitialized) return
        kotlin.runCatching {
                mMqttClient.disconnect()
            }.onFailure { it.printStackTrace() }
    }

    override fun isConnected(): Boolean {
        return mMqttClient.isConnected()
    }

    // Intentionally empty hook
    private fun mockMqttJson(mqttDevice: MqttDevice) {}

    companion object {
        /** The broker; the system properties ns.mqtt.url and ns.mqtt.ssl point the app at another one (the stand-in, in runs here). */
        private val MQTT_URL get() = System.getProperty("ns.mqtt.url") ?: "ssl://mqtt.example:8886"
        /**
         * Both values are getters, so the system properties are read again on each access. A
         * missing property falls back to the literal default. For SSL, any value other than "true"
         * (case ignored) turns it off.
         */
        private val MQTT_SSL get() = System.getProperty("ns.mqtt.ssl")?.toBoolean() ?: true
        /**
         * isFromMQTT compares a tag against this constant by plain string equality.
         */
        private const val FROM_MQTT = "_from_mqtt_"
        fun isFromMQTT(tag: String): Boolean = tag == FROM_MQTT
    }
}
