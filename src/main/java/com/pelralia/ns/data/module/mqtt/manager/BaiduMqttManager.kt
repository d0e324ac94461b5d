/*
 * Keeps an MQTT client connected for the current device and turns its incoming messages into a
 * shared flow of property updates, while outgoing commands go through a repository call rather
 * than the MQTT client. connectAndRegister installs a subscribe listener, then starts a coroutine
 * that fetches connection info until it succeeds and connects with it. The listener then
 * subscribes the current device's topic. Messages on accepted topics are parsed in coroutines and
 * emitted with the device mac. The mStart flag is shared by connect and clear: clear resets it so
 * a pending retry loop stops, then unsubscribes and replaces the listener with a no-op.
 */
package com.pelralia.ns.data.module.mqtt.manager

import android.content.Context
import com.pelralia.ns.App
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.StringProperty
import com.pelralia.ns.data.module.mqtt.MqttClient
import com.pelralia.ns.data.module.mqtt.Protocols
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.data.PropertiesDown
import com.pelralia.ns.data.module.mqtt.data.TopicAndMessage
import com.pelralia.ns.data.module.mqtt.hadlinks.MQTTMessage
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterProduct
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.usecase.mqtt.RegisterMqttUseCase
import com.pelralia.ns.data.usecase.mqtt.fastInvoke
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.eclipse.paho.client.mqttv3.MqttMessage
import java.util.concurrent.atomic.AtomicBoolean

@Deprecated(message = "移除baidu")
class BaiduMqttManager :
    AbsMqttManager() {

    val mMqttClient = MqttClient(App.CONTEXT)
    /**
     * True from connect until clear; the retry loop checks it after every attempt.
     */
    private val mStart = AtomicBoolean(false)
    private val _propertiesDown: MutableSharedFlow<PropertiesDown> = MutableSharedFlow()
    /**
     * Eagerly starts sharing at once in coroutineScope; with no replay, collectors receive only
     * updates emitted after they subscribe.
     */
    val propertiesDown: SharedFlow<PropertiesDown> =
        _propertiesDown.shareIn(coroutineScope, SharingStarted.Eagerly)
    private val mRegisterMqttUseCase = RegisterMqttUseCase()

    init {
        mMqttClient.subscribeToTopicsListener = {
            registerMqtt(CurrentDeviceManager.requestDevice())
        }
        // Messages failing Protocols.checkTopic are dropped; accepted ones are parsed in a new
        // coroutine so the client callback does not wait on parsing or the 100 ms delay.
        mMqttClient.messageChanged = { topic, message ->
            if (Protocols.checkTopic(topic)) {
                coroutineScope.launch {
                    parseMessage2(topic, message)
                }
            }
        }
    }

    override fun parseMessage(mqttDevice: MqttDevice, topicAndMessage: TopicAndMessage) {
    }

    override fun initClient(context: Context) {
    }

    private suspend fun parseMessage2(topic: String, message: MqttMessage?) {
        message?.let {
            val mac = Protocols.parseDeviceMac(topic)

            // A topic from which no mac can be read is ignored.
            if (mac.isEmpty()) return

            // Parse failures are logged and swallowed, so one bad payload does not stop later
            // messages.
            try {
                val properties =
                    BaiduHeaterProduct.parse(it.toString(), "BaiduMqttManager::parseMessage2")
                properties.onEach { property ->
                    logger("key=${property.key} , value=${property.value}")
                }
                delay(100)
                // With no buffer, emit suspends until the shareIn collector takes the value.
                _propertiesDown.emit(PropertiesDown(mac, properties))
            } catch (e: Exception) {
                e.printStackTrace()
                logger("changeMessage $e")
            }
        }
    }

    /**
     * retry is the pause in milliseconds after each failed attempt; with the default 5000, three
     * failures delay the fourth attempt by 15 seconds.
     */
    private fun connect(retry: Long = 5000) {
        mStart.set(true)
        coroutineScope.launch {
            if (!mStart.get()) return@launch
            if (!isActive) return@launch
            logger("-------------------[Try Get MqttInfo]----------------------")
            var re = mRegisterMqttUseCase.fastInvoke()
            while (true) {
                if (re is ActionState.Success) {
                    logger("MqttInfo:${re.data}")
                    mMqttClient.connect(re.data)
                    break
                } else if (re is ActionState.Fail) {
                    logger("MqttInfo:error=${re.msg}")
                    delay(retry)
                }
                // Exits once clear has reset mStart, and returns if the scope was cancelled.
                if (!mStart.get()) break
                if (!isActive) return@launch
                logger("-------------------[Try Get MqttInfo]----------------------")
                re = mRegisterMqttUseCase.fastInvoke()
            }
        }
    }

    private fun registerMqtt(device: Device) {
        mMqttClient.subscribeToTopic(Protocols.topic(device.mac))
    }

    private fun unregisterMqtt(device: Device) {
        mMqttClient.unsubscribeTopic(Protocols.topic(device.mac))
    }

    @Synchronized
    fun clear() {
        mStart.set(false)
        // Unsubscribes the topic of whichever device is current at this moment.
        unregisterMqtt(CurrentDeviceManager.requestDevice())
        mMqttClient.clear()
        // The no-op listener stops a later subscribe event from re-registering the topic after
        // clearing.
        mMqttClient.subscribeToTopicsListener = {
        }
    }

    private fun logger(msg: String) {
        LogUtil.i(msg, "DeviceManager")
    }

    override fun connectAndRegister(device: Device) {
        // Set before connect so it is in place when the subscription event fires.
        mMqttClient.subscribeToTopicsListener = {
            registerMqtt(CurrentDeviceManager.requestDevice())
        }
        connect()
    }

    override fun disconnect() {
        clear()
    }

    override fun isConnected(): Boolean = mMqttClient.isConnectAndTopicSubOk()


    //下发
    override suspend fun <T> publish(device: MqttDevice, message: MQTTMessage<T>): Boolean {
        // Only a non-empty Map payload is sent; anything else returns false.
        val sendData = message.data as? Map<String, *> ?: return false
        if (sendData.isEmpty()) return false
        // String and Int values become typed properties; any other type throws
        // IllegalStateException.
        val map = sendData.map { (k, v) ->
            when (v) {
                is String -> {
                    StringProperty(k, v)
                }

                is Int -> {
                    IntProperty(k, v)
                }

                else -> {
                    error("下发数据不支持的类型")
                }
            }
        }
        // singleOrNull is also null for several entries, so only one-entry maps are sent;
        // {"power": 1} becomes IntProperty("power", 1), while two entries throw.
        val dataToSend = map.singleOrNull() ?: error("下发数据为空")
        // Sent with the user token through DeviceRepositoryX rather than the MQTT client.
        return DeviceRepositoryX.setProperty(UserHolder.sToken, device.mac, dataToSend)
    }

}
