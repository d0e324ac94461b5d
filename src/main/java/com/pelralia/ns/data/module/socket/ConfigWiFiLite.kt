/*
 * Runs one Wi-Fi provisioning attempt. startConfig launches these jobs as children of the object's
 * SupervisorJob: a whole-attempt timeout, an EspLite broadcast flow and a UDP listener flow. Step
 * packets from the listener are merged per bssid in mConfigMap by addOrUpdate, which starts a
 * per-bssid timeout job for non-final steps and cancels it when P3 arrives. Results pass through
 * sendResult, which fills code and name from the product lookup, cancels timers or flows by status
 * kind, and emits into _mSuccess for collectors of mSuccess. init must run before startConfig,
 * since the sockets and EspLite are lateinit.
 */
package com.pelralia.ns.data.module.socket

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import com.pelralia.ns.App
import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.ConfigWifiRequest
import com.pelralia.ns.data.module.http.datasource.DeviceDataSourceX
import com.pelralia.ns.data.repository.ProductRepositoryX
import com.pelralia.ns.data.usecase.core.safeSend
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn

/**
 * 配网log日志：
 * I: 正常配网日志
 * E：配网中的疑似异常日志（全超时，单个超时，socket 一些异常）
 */
@SuppressLint("StaticFieldLeak")
object ConfigWiFiLite :CoroutineScope {

    /**
     * One SupervisorJob for every launch, so a failure in one coroutine does not cancel the others
     * and release() cancels them all. Declared first: mSuccess below is shared in this scope.
     */
    override val coroutineContext: CoroutineContext =
        Dispatchers.IO + SupervisorJob() + CoroutineName("configWiFiLite")

    /**
     * Application context set once in init and handed to EspLite; the UDP sockets are built with
     * App.CONTEXT instead.
     */
    private lateinit var mContext : Context
    private lateinit var espLite: EspLite
    /**
     * Reset to 0 by stopServer.
     */
    var testClientIndex = 0

    private var socketClientJob: Job? = null
    private var socketServerJob: Job? = null
    private var espJob: Job? = null

    /**
     * Cancelled by sendResult on Success or P3, so a finished attempt never later emits
     * WholeTimeout.
     */
    private var wholeTimeoutJob: Job? = null
    /**
     * Emits Idle then Searching at the start of each attempt; cancelJob stops it.
     */
    private var fakeStepJob: Job? = null

    //key = bssid
    private val mConfigMap = ConcurrentHashMap<String, ConfigResult>()

    /**
     * Replay 0 and no extra buffer, so statuses emitted while mSuccess has no collector are
     * dropped, and emit suspends until the shared collector takes the value.
     */
    private val _mSuccess = MutableSharedFlow<Status>()
    /**
     * WhileSubscribed collects _mSuccess only while mSuccess has subscribers; replay 0 means a
     * late subscriber sees no earlier statuses.
     */
    val mSuccess: Flow<Status> = _mSuccess.shareIn(this, SharingStarted.WhileSubscribed(), 0)

    /**
     * Makes init one-time; once true, later init calls return without rebuilding the sockets or
     * EspLite.
     */
    private val isInit = AtomicBoolean(false)

    /**
     * UDP port the listener binds to for step packets from the device.
     */
    private const val mPort = 13568

    fun init(context: Context) {
        if (isInit.get()) {
            return
        }
        isInit.set(true)
        mContext = context.applicationContext
        udpSocketServer = UdpSocketServer(App.CONTEXT, mPort)
        udpSocketClient = UdpSocketClient(App.CONTEXT)
        espLite = EspLite()
    }


    /**
     * Cancellation during delay throws, so a cancelled job never returns WholeTimeout; the default
     * is 60000 ms.
     */
    private suspend fun startWholeTimeout(timeout: Long = 60 * 1000): Status {
        infoConfig("[job]whole timeout start...")
        delay(timeout)
        errorConfig("whole timeout!")
        return Status.WholeTimeout
    }

    /**
     * After the delay, a failed or throwing status request counts as not connected and yields
     * PerTimeout; a true result yields the step parseStep builds from bssid and 3.
     */
    private suspend fun startPerTimeout(bssid: String, timeout: Long = 60 * 1000): ConfigResult {
        infoConfig("[job]bssid = $bssid per timeout!")
        delay(timeout)
        errorConfig("bssid = $bssid per timeout!try remote ...")
        val result = try {
            //socket 没有拿到数据 主动发起一次http请求 看看注册了没有
            isBssidConnect(bssid)
        }catch (t:Throwable){
            errorConfig("isBssidConnect $t")
            false
        }
        infoConfig("bssid = $bssid remote=$result")
        return if(result) ConfigResult(bssid, parseStep(bssid, 3),null)
        else ConfigResult(bssid, Status.PerTimeout(bssid),null)
    }

    /**
     * Guards addOrUpdate so the containsKey check and the put happen as one step when packets
     * arrive concurrently.
     */
    private val lock = Any()
    /**
     * 配网有反复的情况，同一 bssid 后续都以成功结果为准
     */
    @WorkerThread
    @JvmSynthetic
    @UiThread
    internal fun addOrUpdate(bssid: String, status: Status.Step) = synchronized(lock) {
        // Once an entry holds P3, later steps for that bssid are ignored. Example: P1 for "aa"
        // stores P1 and starts a 60 s job; P2 replaces the status and keeps that job; P3 cancels
        // the job, stores P3 and sends it; a later P1 changes nothing.
        infoConfig("addOrUpdate $bssid&$status")
        //已经存在 但是还不是成功的
        if (mConfigMap.containsKey(bssid)) {
            infoConfig("has record $bssid")
            val data = mConfigMap[bssid]!!
            if (data.status !is Status.Step.P3) {
                val copy = data.copy(status = status)
                if (status is Status.Step.P3) {
                    infoConfig("has record && has not success && now is success!")
                    //这里以成功结果为准
                    copy.job?.cancel()
                    copy.job = null
                    sendResult(status)
                }
                mConfigMap[bssid] = copy
            }
        } else {
            infoConfig("no record $bssid")
            //第一次请求就是成功
            if (status is Status.Step.P3) {
                infoConfig("no record  && now is success!")
                // No timeout job is needed, because the first packet is already final.
                mConfigMap[bssid] = ConfigResult(bssid, status, null)
                sendResult(status)
            } else {
                infoConfig("no record  && now is fail open job!")
                // The job only touches mConfigMap after its delay, so storing the entry after
                // launching it is in time.
                val job = createNewPerTimeoutJob(bssid)
                mConfigMap[bssid] = ConfigResult(bssid, status, job)
            }
        }
    }

    /**
     * 为 bssid 创建新的单个超时job
     */
    @MainThread
    @WorkerThread
    private fun createNewPerTimeoutJob(bssid: String): Job {
        // Launched in the object scope, so stopServer and release cancel it; when it finishes it
        // replaces the entry with a job-less result and sends its status.
        return launch {
            val result = withContext(Dispatchers.Default) {
                startPerTimeout(bssid)
            }
            mConfigMap[bssid] = result
            sendResult(result.status)
        }
    }

    //------------------send result---------
    @UiThread
    @MainThread
    @AnyThread
    @JvmSynthetic
    internal fun sendResult(status: Status) {
        // Each call is its own coroutine, so callers never suspend, including addOrUpdate while it
        // holds lock.
        launch {
            if (status is Status.Success) {
                //需要拿到code/name
                val info = getProductInfo(status.bssid)
                // A failed lookup gives null, so code and name become empty strings.
                status.code = info?.code ?: ""
                status.name = info?.name ?: ""
                //成功后取消总超时
                wholeTimeoutJob?.cancel()
            } else if (status is Status.WholeTimeout) {
                //总超时 直接终结happy case
                cancelPerJob()
                // A whole timeout clears every per-bssid job and cancels the flows; cancelling
                // them runs their awaitClose blocks and stops the socket and EspLite.
                socketServerJob?.cancel()
                espJob?.cancel()
                socketClientJob?.cancel()
            } else if (status is Status.Step.P3) {
                //需要拿到code/name
                val info = getProductInfo(status.bssid)
                status.code = info?.code ?: ""
                status.name = info?.name ?: ""
                //成功后取消总超时
                wholeTimeoutJob?.cancel()
            }
            _mSuccess.emit(status)
        }
    }

    @WorkerThread
    @JvmSynthetic
    internal suspend fun getProductInfo(bssid: String) = try {
        // Any Throwable is turned into null.
        ProductRepositoryX.getProductByMac(UserHolder.sToken, bssid)
    }catch (t:Throwable){
        null
    }

    /**
     * Exceptions propagate; startPerTimeout catches them.
     */
    @WorkerThread
    @JvmSynthetic
    private suspend fun isBssidConnect(bssid: String): Boolean = DeviceDataSourceX.status(UserHolder.sToken,bssid)


    //-----------------------------------socket server  listener----------------------------

    private lateinit var udpSocketServer :UdpSocketServer

    /**
     * 启动回调机器：把原有的udpServer start 改成callbackFlow
     */
    @JvmSynthetic
    internal fun startServerFlow(): Flow<Status.Step> = callbackFlow<Status.Step>{
        // Bridges the callback listener into a flow. Each packet is parsed, and only steps that
        // pass runNonNaNStepBlock are sent. An exception for one packet is printed, so later
        // packets are still handled.
        infoConfig("start server")
        udpSocketServer.start {
           try {
               infoConfig("receiver : $it")
               parseStep(it).runNonNaNStepBlock {
                   safeSend(it)
               }
           }catch (t:Throwable){
               t.printStackTrace()
           }
        }
        // Suspends until the collector is cancelled, then stops the UDP server so the port is
        // freed.
        awaitClose {
            errorConfig("server awaitClose")
            udpSocketServer.stop()
        }
    }

    /**
     * esp server flow
     */
    @JvmSynthetic
    internal fun startEspFlow(configWifiRequest: ConfigWifiRequest): Flow<Boolean> = callbackFlow<Boolean>{
        // EspLite.start runs in a child coroutine on IO. Results are only sent while the channel
        // is open, so callbacks arriving after cancellation are dropped.
        infoConfig("start espLite $configWifiRequest")
        launch(Dispatchers.IO) {
            try {
                espLite.start(mContext ,configWifiRequest) {
                    if(!isClosedForSend){
                        safeSend(it.isSuc())
                    }
                }
            }catch (t:Throwable){
                t.printStackTrace()
            }
        }
        // Cancelling espJob closes this flow and stops EspLite.
        awaitClose {
            espLite.stop()
            errorConfig("espLite awaitClose")
        }
    }

    @MainThread
    fun startConfig(configWifiRequest: ConfigWifiRequest){
        // Earlier jobs and map entries are cleared first, so a repeated call starts a fresh
        // attempt.
        infoConfig(">>>>startConfig")
        cancelJob()
        fakeStepJob = launch {
            _mSuccess.emit(Status.Idle)
            _mSuccess.emit(Status.Step.Searching)
            delay(2000L)
        }
        wholeTimeoutJob = launch {
            val result = withContext(Dispatchers.Default) {
                startWholeTimeout()
            }
            sendResult(result)
        }
        // Only a true result emits EspOk; false is ignored, and the listener keeps running after
        // success.
        espJob = launch {
            startEspFlow(configWifiRequest)
                .onEach {
                    //如果esp success 也不要退出所有的嗅探
                    if(it){
                        sendResult(Status.Step.EspOk)
                    }
                }.launchIn(this)
        }
        socketServerJob = launch {
                // Only P1, P2 and P3 are passed on; other step kinds are dropped.
                startServerFlow().onEach {
                    if(it is Status.Step.P1){
                        addOrUpdate( it.bssid, it)
                    }else if(it is Status.Step.P2){
                        addOrUpdate( it.bssid, it)
                    }else if(it is Status.Step.P3){
                        addOrUpdate( it.bssid, it)
                    }
                }.launchIn(this)
        }
    }

    //-----------------------------------socket client start----------------------------


    private lateinit var udpSocketClient :UdpSocketClient


    /**
     * Cancels the attempt but leaves the scope usable, so startConfig can run again, unlike after
     * release.
     */
    @MainThread
    fun stopServer() {
        infoConfig("<<<<stopServer")
        cancelJob()
        testClientIndex = 0
    }

    /**
     * cancelPerJob also clears mConfigMap, so the next attempt starts with no per-bssid history.
     */
    private fun cancelJob(){
        wholeTimeoutJob?.cancel()
        socketServerJob?.cancel()
        espJob?.cancel()
        fakeStepJob?.cancel()
        cancelPerJob()
        socketClientJob?.cancel()
    }

    @JvmSynthetic
    internal fun cancelPerJob(){
        for ((_, v) in mConfigMap.entries) {
            try {
                v.job?.cancel()
                v.job = null
            }catch (t:Throwable){
                t.printStackTrace()
            }
        }
        mConfigMap.clear()
    }

    /**
     * Cancels the SupervisorJob, so later launches in this scope do not run; isInit stays true, so
     * init will not rebuild anything.
     */
    fun release(){
        stopServer()
        cancel()
    }

}
