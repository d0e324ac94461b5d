/*
 * Base for MQTT client managers: subclasses supply connection, parsing and publishing, and hand
 * received topic/message pairs to emitMessage, which feeds one shared flow for collectors
 * elsewhere in the app.
 */
package com.pelralia.ns.data.module.mqtt.manager

import android.content.Context
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.data.TopicAndMessage
import com.pelralia.ns.data.module.mqtt.hadlinks.MQTTMessage
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

abstract class AbsMqttManager {

    /**
     * SupervisorJob keeps one failed emit or subclass job from cancelling the whole scope.
     */
    protected val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineName("BleDeviceManager"))

    abstract fun isConnected(): Boolean

    abstract fun initClient(context: Context)

    abstract fun disconnect()

    abstract fun connectAndRegister(device: Device)

    abstract fun parseMessage(mqttDevice: MqttDevice, topicAndMessage: TopicAndMessage)

    private val _mMessageFlow = MutableSharedFlow<TopicAndMessage>()

    /**
     * Must stay declared after _mMessageFlow and coroutineScope, since property initializers run
     * top to bottom. Eagerly starts collecting at construction, and with no replay a collector
     * only sees messages emitted after it subscribes.
     */
    val messageFlow: SharedFlow<TopicAndMessage> = _mMessageFlow.shareIn(coroutineScope, SharingStarted.Eagerly)

    protected fun emitMessage(message: TopicAndMessage) {
        // Each emit runs in its own coroutine on Dispatchers.IO, so the caller never suspends.
        coroutineScope.launch {
            _mMessageFlow.emit(message)
        }
    }

    abstract suspend fun <T> publish(device: MqttDevice, message: MQTTMessage<T>): Boolean
}
