/*
 * Wraps one Paho Android MQTT connection in a coroutine scope that runs on the IO dispatcher under
 * a SupervisorJob, and publishes whether the client is online. connect builds a new client from
 * MqttInfo, installs the callback and starts the connection. On success it sets up the offline
 * publish buffer and calls subscribeToTopicsListener, where callers are expected to call
 * subscribeToTopic for each topic. A successful subscribe pushes true into the status channel and
 * a lost connection pushes false; the channel is collected eagerly into isConnectAndTopicSubOk.
 * Incoming messages go to messageChanged, and clear cancels any pending connect retry and releases
 * the client.
 */
package com.pelralia.ns.data.module.mqtt

import android.content.Context
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.MqttInfo
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.android.service.MqttTraceHandler
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage

@Deprecated("移除baidu")
class MqttClient(context: Context) : CoroutineScope {
    /**
     * SupervisorJob keeps one failing retry or subscribe coroutine from cancelling the others
     * launched in this scope.
     */
    private val job: CompletableJob = SupervisorJob()
    private var mContext = context.applicationContext
    internal var mClient: MqttAndroidClient? = null
    /**
     * Unlimited capacity means trySendBlocking from Paho callback threads never has to wait for a
     * slot. Every true or false is queued in order and then copied into isConnectAndTopicSubOk,
     * which starts as false.
     */
    private val _onLine = Channel<Boolean>(Channel.UNLIMITED)  //实时在线状态
    private var options: MqttConnectOptions? = null

    // 订阅回调
    var subscribeToTopicsListener: (() -> Unit)? = null

    //当前mqtt链接并 订阅topic成功
    val isConnectAndTopicSubOk: StateFlow<Boolean> = _onLine.receiveAsFlow().stateIn(this, SharingStarted.Eagerly, false)

    private val mStart = AtomicBoolean(false)

    /**
     * Holds only the most recent connect-failure retry, so clear can cancel it.
     */
    private var retryJob: Job? = null


    /**
     * True once any single topic subscribe has succeeded since the last connectionLost; it does
     * not check the client itself.
     */
    @Synchronized
    fun isConnectAndTopicSubOk(): Boolean {
        return isConnectAndTopicSubOk.value
    }


    /**
     * A new context is built on each read, but it always uses the same job, so every launch shares
     * one parent and runs on IO.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job + CoroutineName("MqttClient")

    private fun initClient(mqttInfo: MqttInfo): MqttAndroidClient {
        val client = MqttAndroidClient(mContext.applicationContext, mqttInfo.url, mqttInfo.clientId)
        initTrace(client)
        return client
    }

    /**
     * All three trace callbacks use one template and print "-" for null parts. For example, tag
     * "conn" with a null message gives "conn" right-aligned to 14 characters, followed by " ->
     * message=-,e=-".
     */
    private fun initTrace(client: MqttAndroidClient) {
        client?.setTraceEnabled(true)
        client?.setTraceCallback(object : MqttTraceHandler {
            val template = "%14s -> message=%s,e=%s"
            override fun traceDebug(tag: String?, message: String?) {
                val s = String.format(template, tag ?: "-", message ?: "-", "-")
                logger(s)
            }

            override fun traceException(tag: String?, message: String?, e: Exception?) {
                val s = String.format(template, tag ?: "-", message ?: "-", e?.message ?: "-")
                logger(s)
            }

            override fun traceError(tag: String?, message: String?) {
                val s = String.format(template, tag ?: "-", message ?: "-", "-")
                logger(s)
            }

        })
    }

    /***
     * 开始连接
     * @param mqttInfo MqttInfo
     */
    fun connect(mqttInfo: MqttInfo, ssl: Boolean = false) {

        // An already connected client is kept along with its callback; otherwise mClient is
        // replaced by a freshly built client.
        if (mClient?.isConnected == true) {
            return
        }
        mClient = initClient(mqttInfo)

        // With a clean session the broker drops subscriptions on each reconnect, so
        // connectComplete subscribes again when automatic reconnect succeeds. The connect timeout
        // is 60 seconds and keep-alive is 30 seconds.
        options = MqttConnectOptions().apply {
            isAutomaticReconnect = true
            isCleanSession = true
            connectionTimeout = 60
            keepAliveInterval = 30
            password = mqttInfo.password.toCharArray()

            userName = mqttInfo.username
        }

        logger("start connect * $mqttInfo")

        mClient?.setCallback(object : MqttCallbackExtended {
            // The first connect subscribes in onSuccess below; only reconnects reach
            // subscribeToTopics through this path.
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                logger("[<<<<<<<<<connect>>>>>>>>>] [reconnect] reconnect = $reconnect,serverURI = $serverURI")
                if (reconnect) {
                    subscribeToTopics()
                }
            }

            override fun messageArrived(topic: String, message: MqttMessage?) {
                logger("[messageArrived] topic = $topic message = $message")
                logger("[messageArrived] message = $message")
                // Errors thrown by messageChanged are caught and logged, so they never escape into
                // Paho's delivery callback.
                try {
                    handleTopic(topic, message)
                } catch (t: Throwable) {
                    t.printStackTrace()
                    loggerE("[<<<<<<<<<connect>>>>>>>>>] [messageArrived] error = ${t.message}")
                }
            }

            override fun connectionLost(cause: Throwable?) {
                logger("[<<<<<<<<<connect>>>>>>>>>] [connectionLost] cause = ${cause?.message}")
                // Only marks the status offline; reconnecting is left to the automatic reconnect
                // option.
                _onLine.trySendBlocking(false)
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                val clientId = token?.client?.clientId
                logger("[<<<<<<<<<connect>>>>>>>>>] [deliveryComplete] token = $clientId")
            }

        })

        // A newly built client is normally not connected yet, so the else branch only runs if the
        // client reports itself connected here.
        mClient?.run {
            if (!isConnected) {
                connect(options, null, object : IMqttActionListener {

                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        val clientId = asyncActionToken?.client?.clientId
                        logger("[<<<<<<<<<connect>>>>>>>>>] [onSuccess] asyncActionToken=$clientId")
                        // Buffers up to 100 messages published while offline, in memory only.
                        // Because the oldest messages are not deleted, further publishes are
                        // refused once the buffer is full.
                        if (asyncActionToken?.client != null) {
                            val disconnectedBufferOptions = DisconnectedBufferOptions()
                            disconnectedBufferOptions.isBufferEnabled = true
                            disconnectedBufferOptions.bufferSize = 100
                            disconnectedBufferOptions.isPersistBuffer = false
                            disconnectedBufferOptions.isDeleteOldestMessages = false
                            mClient?.setBufferOpts(disconnectedBufferOptions)
                            subscribeToTopics()
                        }
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        val clientId = asyncActionToken?.client?.clientId
                        logger("[connect] [onFailure] asyncActionToken=$clientId exception=${exception}")
                        // Tears down the failed client, waits 2 seconds and calls connect again
                        // with ssl false. Since mClient is now null, a brand-new client is built.
                        // If the teardown throws, the catch logs the error and the reconnect call
                        // is skipped.
                        retryJob = this@MqttClient.launch {
                            try {
                                mClient?.disconnect()
                                mClient?.close()
                                mClient?.unregisterResources()
                                mClient = null
                                delay(2000)
                                loggerE(" <<<<<<<<<<<<<<<< 重连 !!! >>>>>>>>>>>>>>>> ")
                                connect(mqttInfo, false)
                            } catch (t: Throwable) {
                                t.printStackTrace()
                                loggerE(" onFailure e:${t.message} ")
                            }

                        }

                    }
                })
            } else {
                subscribeToTopics()
            }

        }
    }

    /**
     * subscribeToTopicsListener is the hook where callers issue their subscribeToTopic calls after
     * each connect or reconnect.
     */
    private fun subscribeToTopics() {
        subscribeToTopicsListener?.invoke()
    }

    @Deprecated("新的使用[messageFlow]")
    var messageChanged: (String, MqttMessage?) -> Unit = { _, _ -> }

    private fun handleTopic(topic: String, message: MqttMessage?) {
        messageChanged(topic, message)
    }

    /**
     * Does nothing if mClient is null. Otherwise it launches in this scope: while the captured
     * client is offline it retries every 5 seconds, and after a failed QoS 1 subscribe it retries
     * after 2 seconds on Default. Both retries call this method again.
     */
    fun subscribeToTopic(topic: String) {
        logger("[subscribe] topic=${topic}.......mClient=${mClient}.........isConnected=${mClient?.isConnected}............... ")
        mClient?.run {
            launch {
                if (isConnected) {
                    logger("[subscribe] topic=${topic} 已连接！subscribe ")
                    mClient?.subscribe(topic, 1, null, object : IMqttActionListener {
                        override fun onSuccess(asyncActionToken: IMqttToken?) {
                            logger("subscribe onSuccess")
                            // One successful topic is enough to mark the connection as online and
                            // subscribed.
                            _onLine.trySendBlocking(true)
                            val clientId = asyncActionToken?.client?.clientId
                            logger("[subscribe] [onSuccess] asyncActionToken=$clientId topic = $topic")
                        }

                        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                            val clientId = asyncActionToken?.client?.clientId
                            logger("[subscribe] [onFailure] asyncActionToken=$clientId exception=$exception")
                            this@MqttClient.launch(Dispatchers.Default) {
                                logger("[subscribe] [onFailure] <<<<<<<<<<<<<<<<<<< retry >>>>>>>>>>>>>>>>>>>")
                                delay(2000)
                                subscribeToTopic(topic)
                            }
                        }
                    })
                } else {
                    logger("[subscribe] topic=${topic} 没有连接！5秒后重新subscribe ")
                    delay(5000)
                    subscribeToTopic(topic)
                }
            }
        }
    }

    /**
     * Skipped when the client is offline. Synchronous exceptions are caught here, while
     * asynchronous failures are only logged by the listener.
     */
    fun unsubscribeTopic(topic: String) {
        try {
            if (mClient?.isConnected == true) {
                logger("[unsubscribeTopic] ${topic}")
                mClient?.unsubscribe(topic, null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        logger("[unsubscribeTopic] ${topic} onSuccess!!!")
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        loggerE("[unsubscribeTopic] ${topic} onFailure!! ${asyncActionToken} ${exception} ")
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
            loggerE("[unsubscribeTopic] error${e.message}")
        }

    }

    /**
     * The listener is cleared first so that a late connectComplete cannot resubscribe during
     * teardown. The status channel is not updated here, so its last value remains.
     */
    fun clear() {
        try {
            logger("[cancel] client = $mClient")
            subscribeToTopicsListener = null
            retryJob?.cancel()
            mClient?.disconnect()
            mClient?.close()
            mClient?.unregisterResources()
            mClient = null
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Keeps the client object and its callback. A later connect builds a new client because this
     * one no longer reports itself as connected.
     */
    fun disconnect() {
        try {
            mClient?.disconnect()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



    /**
     * Logging helpers that route info and error output through LogUtil under the shared MQTT_TAG.
     */
    companion object {
        private const val MQTT_TAG = "_mqtt_"
        private fun logger(msg: String, subTag: String = "") {
            LogUtil.i(msg, subTag, MQTT_TAG)
        }

        private fun loggerE(msg: String, subTag: String = "") {
            LogUtil.e(msg, subTag, MQTT_TAG)
        }
    }
}
