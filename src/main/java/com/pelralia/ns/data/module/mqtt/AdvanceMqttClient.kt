/*
 * Wraps a Paho Android MQTT client in a coroutine scope that connects, subscribes to a stored
 * topic list, and exposes incoming messages and online state as shared flows. connectAndRegister
 * stores the topics and calls connect. connect tears down any earlier client, builds a new one,
 * and subscribes every topic once the connection succeeds; if the connection fails, it waits 2000
 * ms and calls connect again. The callback object pushes messages and online/offline changes into
 * unlimited channels, and it resubscribes after the library reconnects on its own. publish and
 * publishSuspend send through whichever client is current. disconnect stops the jobs,
 * unsubscribes, closes the client and cancels the scope.
 */
package com.pelralia.ns.data.module.mqtt

import android.content.Context
import com.pelralia.iot.ble.util.HexUtils
import com.pelralia.ns.data.model.MqttInfo
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.data.TopicAndMessage
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage

/**
 * MQTT 客户端 : 协程
 */
class AdvanceMqttClient(context: Context) : CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job + CoroutineName(AdvanceMqttClient::class.java.simpleName)

    private val job = SupervisorJob()

    /**
     * Only the application context is kept, so the client never retains the shorter-lived context
     * the caller passed in.
     */
    private var mContext: Context = context.applicationContext

    /**
     * Holds the pending 2000 ms reconnect coroutine started by a failed connect. It is cancelled
     * before each new attempt so that only one retry waits at a time.
     */
    private var mConnectJob: Job? = null
    private var mReconnectJob: Job? = null
    /**
     * Every subscribe call overwrites this field, so it only ever references the most recently
     * launched subscribe coroutine.
     */
    private var mSubscribeJob: Job? = null

    /**
     * A fresh client is created on every connect, including each retry. Its URL and client id are
     * fixed when it is built.
     */
    private fun initClient(mqttInfo: MqttInfo): MqttAndroidClient {
        mqttInfo(">[initClient]")
        val client = MqttAndroidClient(
            mContext.applicationContext,
            mqttInfo.url,
            mqttInfo.clientId
        )
        client.initTrace()
        return client
    }

    private var mClient: MqttAndroidClient? = null

    private var options: MqttConnectOptions? = null

    /**
     * The topic list is replaced before connecting, because the subscribe step after a successful
     * connect reads mTopics. device is only passed along to connect and its retries.
     */
    fun connectAndRegister(mqttInfo: MqttInfo, topics: Array<String>, device: MqttDevice) {
        mqttInfo("^_^ ^_^ ^_^ ^_^ ^_^ ^_^ ^_^ ^_^ ^_^")
        mqttInfo(">[connectAndRegister] $mqttInfo ${topics.joinToString()}")
        mTopics.clear()
        mTopics.addAll(topics)
        connect(mqttInfo,device)
    }

    /**
     * Reports false when no client exists, for example between a failed attempt and its retry,
     * since the retry sets mClient to null.
     */
    fun isConnected() = mClient?.isConnected ?: false

    //region MqttCallbackExtended


    private var mConnectIMqttActionListener: IMqttActionListener? = null

    /**
     * Each teardown step of the previous client sits in its own try, so a failing close still lets
     * unregister, disconnect and callback removal run. After teardown, mClient stays null until
     * the new client is assigned at the end.
     */
    private fun connect(mqttInfo: MqttInfo,device: MqttDevice) {
        mqttInfo(">[CON] todo MqttInfo <-")
        mqttInfo(">[CON]      ${mqttInfo.clientId}")
        mqttInfo(">[CON]      ${mqttInfo.username}")
        mqttInfo(">[CON]      ******")
        mqttInfo(">[CON]      ${mqttInfo.url}")
        mqttInfo(">[CON]      ${mqttInfo.ssl}")
        try {
            mConnectJob?.cancel()
            mSubscribeJob?.cancel()
            mSubscribeJob = null
            mConnectJob = null
            try {
                mClient?.close()
            } catch (e: Exception) {
                mqttInfo(">[CON]      close error:$e")
            }
            try {
                mClient?.unregisterResources()
                mClient?.disconnect(0)
                mClient?.setCallback(null)
            } catch (e: Exception) {
                mqttInfo(">[CON]      disconnect error:$e")
            }
            mClient = null
            mqttInfo(">[CON] mClient=null")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        //init client
        val client = initClient(mqttInfo)
        // The callback must be set before connect so that connectComplete and the first messages
        // reach mMqttCallback.
        client.setCallback(mMqttCallback)
        //init options
        val options = MqttConnectOptions().apply {
            //自动重连
            isAutomaticReconnect = true
            //是否清空session
            isCleanSession = true
            // Paho reads both values in seconds: the connect attempt times out after 60 s, and a
            // keep-alive ping is sent every 30 s.
            connectionTimeout = 60//超时时间
            keepAliveInterval = 30//心跳包发送间隔
            password = mqttInfo.password.toCharArray()
            //用户名
            userName = mqttInfo.username
            // A custom socket factory is installed only when the ssl flag is set; otherwise the
            // client uses the default.
            if (mqttInfo.ssl) {
                socketFactory = DefaultSSL.defaultFactory()
            }
        }
        this.options = options
        mqttInfo(">[CON] 开始连接......")
        // The connect listener belongs to this one attempt and closes over this call's client,
        // mqttInfo and device, so a retry reuses the same settings.
        mConnectIMqttActionListener = object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                mConnectJob?.cancel()
                mSubscribeJob?.cancel()
                mSubscribeJob = null
                mConnectJob = null
                mqttInfo("<   [CON] onSuccess asyncActionToken=${asyncActionToken?.client?.clientId}")
                // If the token carries no client, the listener returns without setting buffering
                // or subscribing.
                if (asyncActionToken?.client == null) {
                    return
                }
                // While the client is disconnected, up to 100 outgoing messages are held in memory
                // only. Because isDeleteOldestMessages is false, the oldest messages are not
                // dropped to make room.
                client.setBufferOpts(DisconnectedBufferOptions().apply {
                    isBufferEnabled = true
                    bufferSize = 100
                    isPersistBuffer = false
                    isDeleteOldestMessages = false
                })
                subscribeToTopics()
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                mqttError("<  [CON] onFailure asyncActionToken=${asyncActionToken?.client?.clientId} exception=$exception")
                mConnectJob?.cancel()
                mSubscribeJob?.cancel()
                mSubscribeJob = null
                mConnectJob = null
                //重连
                mConnectJob = launch {
                    try {
                        mClient?.disconnect()
                        mSubscribeJob?.cancel()
                        mClient?.close()
                        mClient?.unregisterResources()
                        mClient = null
                        delay(2000)
                        mqttError(" <<<<<< 2000ms 重连 !!! >>>>>> ")
                        connect(mqttInfo,device)
                    } catch (t: Throwable) {
                        t.printStackTrace()
                        mqttError("<重连异常:${t.message} ")
                    }
                }
            }
        }
        // connect is asynchronous and the listener runs later; mClient is assigned right after
        // this call returns.
        client.connect(this.options, null, mConnectIMqttActionListener)
        mClient = client
    }

    /**
     * Iterating a CopyOnWriteArrayList walks a snapshot, so forEach in subscribeToTopics and
     * disconnect is unaffected if connectAndRegister replaces the list at the same moment.
     */
    private val mTopics: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()

    /**
     * Only used in the log message to count the 5-second "not connected" retries; it is reset at
     * the start of each subscribe pass.
     */
    private var index = 0

    /**
     * Runs after the first successful connect (from onSuccess) and after each automatic reconnect
     * (from connectComplete). Clean sessions do not keep subscriptions, so each new session needs
     * this pass.
     */
    private fun subscribeToTopics() {
        mqttInfo(">[SUB] subscribeToTopics ${mTopics.size}")
        index = 0
        mTopics.forEach {
            mqttInfo(">[SUB] subscribeToTopics    $it")
            subscribe(it)
        }
    }

    /**
     * UNLIMITED capacity means send never suspends, so a burst of messages cannot block the
     * coroutines that handleTopic launches.
     */
    private val _messageChannel = Channel<TopicAndMessage>(Channel.UNLIMITED)

    /**
     * Eager sharing starts collecting the channel right away. shareIn uses a replay of 0 by
     * default, so a message that arrives while nobody collects messageFlow is lost.
     */
    val messageFlow = _messageChannel.receiveAsFlow().shareIn(this, SharingStarted.Eagerly)

    /**
     * A separate coroutine is launched for each message so that the Paho callback thread never
     * waits on the channel. The catch only covers failures from launch itself.
     */
    private fun handleTopic(topic: String, message: MqttMessage?) {
        try {
            launch {
                _messageChannel.send(TopicAndMessage(topic, message))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            mqttError("<[MSG] handleTopic error = ${e.message}")
        }
    }

    private val mMqttCallback = object : MqttCallbackExtended {
        // When reconnect is false (the first connect), nothing is subscribed here, because
        // onSuccess does that; this avoids subscribing twice. Both kinds of connect send true to
        // onLineFlow.
        override fun connectComplete(reconnect: Boolean, serverURI: String?) {
            mqttInfo("<   [CON] 【connectComplete】 reconnect=$reconnect serverURI=$serverURI")
            if (reconnect) subscribeToTopics()
            launch {
                _onLineChannel.send(true)
            }
        }

        override fun messageArrived(topic: String, message: MqttMessage?) {
            mqttInfo("<   [CON] MSG ")
            mqttInfo("<   [CON] MSG topic  : $topic @$mClient")
            mqttInfo("<   [CON] MSG payload: $message")
            mqttInfo("<   [CON] MSG ")
            handleTopic(topic, message)
        }

        override fun connectionLost(cause: Throwable?) {
            // isActive here is the scope's own state. After disconnect cancels the scope, lost
            // connections are no longer logged or reported.
            if (!isActive) return
            mqttError("<  [CON] 【connectionLost】 cause = ${cause?.message} @${mClient} ${cause?.message}")
            // A subscribe attempt that is still waiting is dropped. The next connectComplete with
            // reconnect set to true resubscribes every topic.
            mSubscribeJob?.cancel()
            mSubscribeJob = null
            launch {
                _onLineChannel.send(false)
            }
        }

        override fun deliveryComplete(token: IMqttDeliveryToken?) {
            mqttInfo("<   [CON] deliveryComplete token = ${token?.client?.clientId}")
        }
    }

    private val _onLineChannel = Channel<Boolean>(Channel.UNLIMITED)

    /**
     * Shared the same way as messageFlow: emits true on each connect and false on each loss, with
     * no replay for late collectors.
     */
    val onLineFlow = _onLineChannel.receiveAsFlow().shareIn(this, SharingStarted.Eagerly)

    //endregion MqttCallbackExtended

    //region　mqttInfo
    private fun subscribe(topic: String) {
        // Each attempt waits 100 ms and then checks whether the client captured at launch is
        // connected. If it is, the topic is subscribed at QoS 2 and a failure retries after 2000
        // ms. If it is not, the attempt retries after 5000 ms. There is no limit on retries in
        // either case. When mClient is null, nothing is launched at all.
        mqttInfo(">[SUB] topic=$topic.mClient=${mClient}.isConnected=${mClient?.isConnected}")
        mClient?.apply {
            mSubscribeJob = launch {
                delay(100)
                mqttInfo(">[SUB] 已连接 topic=$topic subscribe start.....1 ")
                if (this@apply.isConnected) {
                    mqttInfo(">[SUB] 已连接 topic=$topic subscribe start.....2. ")
                    mClient?.subscribe(topic, 2, null, object : IMqttActionListener {
                        override fun onSuccess(asyncActionToken: IMqttToken?) {
                            mqttInfo("<   [SUB] onSuccess asyncActionToken=${asyncActionToken?.client?.clientId} topic = $topic")
                            mSubscribeJob?.cancel()
                            mSubscribeJob = null
                        }

                        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                            mqttError("<  [SUB] onFailure asyncActionToken=${asyncActionToken?.client?.clientId} exception=$exception")
                            // The retry is launched in the outer scope rather than inside the
                            // subscribe job, so cancelling mSubscribeJob does not stop it.
                            this@AdvanceMqttClient.launch {
                                mqttError("<<-<-<-<-<-< subscribe retry >>>>>>>")
                                delay(2000)
                                subscribe(topic)
                            }
                        }
                    })
                } else {
                    mqttError("<  [SUB] 未连接 topic=$topic ！5秒后重新subscribe $index")
                    delay(5 * 1000)
                    index++
                    subscribe(topic)
                }
            }
        }
    }

    /**
     * A request is sent only while the client is connected; otherwise the topic is skipped without
     * error. The result arrives asynchronously and is only logged.
     */
    private fun unsubscribeTopic(topic: String) {
        try {
            if (mClient?.isConnected == true) {
                mqttInfo(">[SUB] unsubscribeTopic $topic")
                mClient?.unsubscribe(topic, null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        mqttInfo("<[SUB] unsubscribeTopic onSuccess $topic $asyncActionToken")
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        mqttError("<[SUB] unsubscribeTopic onFailure $topic $asyncActionToken $exception ")
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mqttError("<[SUB] unsubscribeTopic error${e.message}")
        }
    }

    /**
     * The caller's listener is wrapped so that each outcome is logged first and then forwarded.
     * When mClient is null, the safe call returns null and the listener gets onFailure immediately
     * with an IllegalStateException, on the caller's thread.
     */
    fun publish(topic: String, payload: ByteArray, qos: Int, retained: Boolean, listener: IMqttActionListener) {
        mqttInfo(">   [PUB] topic=$topic data=${HexUtils.formatHexString(payload)} q=$qos r=$retained")
        val result = mClient?.publish(
            topic,
            payload,
            qos,
            retained,
            null,
            object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    mqttInfo("<   [PUB] onSuccess $topic ${payload.toString(charset("utf-8"))}")
                    listener.onSuccess(asyncActionToken)
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    mqttError("<  [PUB] onFailure ${exception?.message}")
                    listener.onFailure(asyncActionToken, exception)
                }
            }
        )
        if (result == null) {
            listener.onFailure(null, IllegalStateException("client is null"))
        }
    }

    /**
     * Suspends until the publish succeeds or fails and returns true or false; a publish failure
     * never throws. The cancellation handler is empty, so cancelling the caller does not withdraw
     * a publish already handed to the client.
     */
    suspend fun publishSuspend(topic: String, payload: ByteArray, qos: Int, retained: Boolean) =
        suspendCancellableCoroutine<Boolean> {
            mqttInfo("<[PUB] publishSuspend topic=$topic payload=$payload qos=$qos retained=$retained")
            publish(topic, payload, qos, retained, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    mqttInfo("<[PUB] publishSuspend topic=$topic payload=$payload qos=$qos retained=$retained  success !")
                    it.resume(true)
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    mqttError("<[PUB] publishSuspend topic=$topic payload=$payload qos=$qos retained=$retained  Fail:$exception !")
                    it.resume(false)
                }
            })

            it.invokeOnCancellation {

            }
        }

    //endregion　mqttInfo

    fun disconnect() {
        // Jobs are cancelled first so that no reconnect or subscribe retry restarts the
        // connection. Then every topic is unsubscribed and the list cleared, the client is closed
        // and disconnected, and finally the scope is cancelled. Each step has its own try, so one
        // failure does not skip the later steps.
        mqttInfo(">[DIS] START")
        try {
            try {
                mqttInfo(">     [DIS] cancel jobs ...")
                mConnectJob?.cancel()
                mSubscribeJob?.cancel()
                mqttInfo(">     [DIS] cancel end!")
            } catch (t: Throwable) {
                t.printStackTrace()
                mqttInfo(">     [DIS] cancel error:$t")
            }
            try {
                mqttInfo(">     [DIS] unsubscribeTopics ...")
                mTopics.forEach {
                    unsubscribeTopic(it)
                }
                mTopics.clear()
                mqttInfo(">     [DIS] unsubscribeTopics end!")
            } catch (e: Exception) {
                mqttInfo(">     [DIS] unsubscribeTopics error:$e")
            }
            try {
                mqttInfo(">     [DIS] close ...")
                mClient?.close()
                mClient?.unregisterResources()
                mqttInfo(">     [DIS] close end!")
            } catch (e: Exception) {
                mqttInfo(">     [DIS] close error:$e")
            }
            try {
                mqttInfo(">     [DIS] disconnect ...")
                mClient?.disconnect()
                mqttInfo(">     [DIS] disconnect end!")
            } catch (e: Exception) {
                mqttInfo(">     [DIS] disconnect error:$e")
            }
            // Cancelling the scope stops both shared flows. Any later launch on this instance,
            // whether a message send, an online update or a retry, will not run, so a new connect
            // on this instance gets no coroutine-based retries.
            cancel()
            mqttInfo(">     [DIS] cancel this")
            mqttInfo(">[DIS] END")
        } catch (e: Exception) {
            mqttError(">[DIS] ERROR :$e")
            e.printStackTrace()
        } finally {
            mqttInfo(">[DIS] ---------------------------")
        }
    }
}
