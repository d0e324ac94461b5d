/*
 * Runs Wi-Fi provisioning of one device over BLE as a state machine: scan, connect, GATT check,
 * MTU request, notify registration, MAC request, authentication, then writing SSID, password and a
 * start action and waiting for a config response. Every state change goes through updateStatus
 * under mStatusLock and is reported to the OnConfigWiFiCallback listener. Callbacks act only when
 * mStatus still matches the stage they expect, so late or stray events are dropped. Writes, notify
 * registration and MTU requests pass through optInHandler onto one worker thread, which spaces
 * them at least 200 ms apart and then runs them on the main thread. Timeouts are delayed
 * main-thread Handler messages that are sent when a connect or config starts and removed when a
 * step ends; clear() stops the worker and the whole flow.
 */
package com.pelralia.iot.ble.core

import android.app.Application
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelralia.iot.ble.data.AdsDevice
import com.pelralia.iot.ble.data.AuthStatus
import com.pelralia.iot.ble.data.BleException
import com.pelralia.iot.ble.data.ConfigData
import com.pelralia.iot.ble.data.ConfigStatus
import com.pelralia.iot.ble.data.ConnectStatus
import com.pelralia.iot.ble.data.ScanStatus
import com.pelralia.iot.ble.data.Status
import com.pelralia.iot.ble.data.bleException
import com.pelralia.iot.ble.data.isHasSsidAndPwd
import com.pelralia.iot.ble.ext.cancelScanFixNullException
import com.pelralia.iot.ble.ext.display
import com.pelralia.iot.ble.protocol.ActionRequest
import com.pelralia.iot.ble.protocol.AuthRequest
import com.pelralia.iot.ble.protocol.AuthResponse
import com.pelralia.iot.ble.protocol.BleResponse
import com.pelralia.iot.ble.protocol.BluetoothGattChecker
import com.pelralia.iot.ble.protocol.ConfigResponse
import com.pelralia.iot.ble.protocol.DefaultBluetoothGattChecker
import com.pelralia.iot.ble.protocol.FirmwareVersionResponse
import com.pelralia.iot.ble.protocol.HadlinksIotCharacteristics
import com.pelralia.iot.ble.protocol.IotService
import com.pelralia.iot.ble.protocol.MacRequest
import com.pelralia.iot.ble.protocol.MacResponse
import com.pelralia.iot.ble.protocol.OtherBleResponse
import com.pelralia.iot.ble.protocol.PWDRequest
import com.pelralia.iot.ble.protocol.QY
import com.pelralia.iot.ble.protocol.SSIDRequest
import com.pelralia.iot.ble.util.HexUtils
import com.pelralia.iot.ble.util.le
import com.pelralia.iot.ble.util.li
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleReadCallback
import com.clj.fastble.callback.BleScanAndConnectCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.scan.BleScanRuleConfig
import java.util.UUID
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements ConfigWiFi for BleDevice on top of the BleManager singleton, holding one current
 * Status at a time, so one device flow runs at once.
 */
class BleConfigWiFiMaster(application: Application) :
    ConfigWiFi<BleDevice> {

    private val mContext: Context = application.applicationContext
    /**
     * The initial scan rule is an empty default; startScan replaces it with a rule that sets a
     * scan timeout.
     */
    private val bleManager: BleManager = BleManager.getInstance().apply {
        initScanRule(createBleScanRuleConfig())
    }
    /**
     * Read and set only in init, just before bleManager.init is called.
     */
    private val hasInt = AtomicBoolean(false)
    /**
     * Monitor for every read-check-update of mStatus; it is reentrant, so updateStatus can run
     * inside an outer synchronized block on the same lock.
     */
    private val mStatusLock = Any()
    /**
     * The subtype (ScanStatus, ConnectStatus, AuthStatus, ConfigStatus or Status.Idle) decides
     * which callbacks and timeout messages take effect.
     */
    private var mStatus: Status = Status.Idle

    /**
     * Runs only the pacing loop started in init.
     */
    private val mPool: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Main-thread handler that both runs the queued tasks and receives the delayed timeout
     * messages; each timeout acts only when mStatus is of the stage type it guards.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_timeout_scan -> {
                    synchronized(mStatusLock) {
                        if (mStatus is ScanStatus) {
                            updateStatus(ScanStatus.End)
                        }
                    }
                }
                // Sent connectTimeout (60000 ms) after a connect starts; if the flow is still in a
                // connect stage, it reports Fail with a timeout exception and drops the link.
                MSG_timeout_connect -> {
                    le("<<<<[Handle]MSG_timeout_connect ${connectTimeout} ms")
                    synchronized(mStatusLock) {
                        val e = mStatus
                        if (e is ConnectStatus) {
                            val exception =
                                BleException.BleTimeoutException("connect time out ")
                            updateStatus(
                                ConnectStatus.Fail(
                                    e.configData,
                                    exception
                                )
                            )
                            bleManager.disconnect(e.configData.device)
                        }
                    }
                }

                // Sent configTimeout (120000 ms) after doConfig queues the credentials; if still
                // in a config stage, it reports Fail and disconnects.
                MSG_timeout_config -> {
                    le("<<<<[Handle]MSG_timeout_config ${configTimeout} ms")
                    synchronized(mStatusLock) {
                        val e = mStatus
                        if (e is ConfigStatus) {
                            val exception =
                                BleException.BleTimeoutException("config time out ")
                            updateStatus(
                                ConfigStatus.Fail(
                                    e.configData,
                                    exception
                                )
                            )
                            bleManager.disconnect(e.configData.device)
                        }
                    }
                }
                // Overall deadline of connectTimeout plus configTimeout, 60000 + 120000 = 180000
                // ms from the connect, covering whichever of the connect, auth or config stages
                // the flow is stuck in; each branch reports Fail in that stage with its own
                // message and disconnects.
                MSG_timeout_connect_and_config -> {
                    le("<<<<[Handle]MSG_timeout_connect_and_config ${connectAndConfigTimeout} ms")
                    synchronized(mStatusLock) {
                        val e = mStatus
                        if (e is ConnectStatus) {
                            val exception =
                                BleException.BleTimeoutException("connect time out ")
                            updateStatus(
                                ConnectStatus.Fail(
                                    e.configData,
                                    exception
                                )
                            )
                            bleManager.disconnect(e.configData.device)
                        } else if (e is AuthStatus) {
                            val exception =
                                BleException.BleTimeoutException("auth time out ")
                            updateStatus(
                                AuthStatus.Fail(
                                    e.configData,
                                    exception
                                )
                            )
                            bleManager.disconnect(e.configData.device)
                        } else if (e is ConfigStatus) {
                            val exception =
                                BleException.BleTimeoutException("config time out ")
                            updateStatus(
                                ConfigStatus.Fail(
                                    e.configData,
                                    exception
                                )
                            )
                            bleManager.disconnect(e.configData.device)
                        }
                    }
                }
            }
        }
    }
    /**
     * Holds at most 20 pending tasks; put in optInHandler waits when it is full, and a slot frees
     * each time the worker takes a task, at most one every 200 ms.
     */
    private val mQueue: BlockingQueue<Task> = LinkedBlockingQueue(20)
    /**
     * Volatile because clear() writes it on the caller's thread while the worker thread reads it.
     */
    @Volatile
    private var handlerOpt = true

    /**
     * Checked against the connected BluetoothGatt in onConnectSuccess; a false result fails the
     * connect.
     */
    private var mBluetoothGattChecker: BluetoothGattChecker =
        DefaultBluetoothGattChecker(IotService.HadlinksIotService.createUUID())

    /**
     * Every filter must accept a device (see checkScanFilters); init adds two defaults and
     * addScanFilter appends more.
     */
    private val mScanFilters = mutableListOf<ConfigWiFi.ScanFilter<BleDevice>>()


    /**
     * Found devices reach the listener only while the state is ScanStatus.Scanning, so results
     * that arrive after stopScan or after a connect has started are dropped.
     */
    private val mBleScanCallback: BleScanCallback = object : BleScanCallback() {
        override fun onScanStarted(success: Boolean) {
            li("<<<[scan] onScanStarted $success")
            synchronized(mStatusLock) {
                if (mStatus is ScanStatus) {
                    // A failed start goes straight to End, so listeners see Idle and then End
                    // without Scanning.
                    if (success) {
                        updateStatus(ScanStatus.Scanning)
                    } else {
                        updateStatus(ScanStatus.End)
                    }
                }
            }
        }

        override fun onScanning(bleDevice: BleDevice) {
            li("<<<[scan] onScanning ${bleDevice.display}")
            synchronized(mStatusLock) {
                if (mStatus is ScanStatus.Scanning && checkScanFilters(bleDevice)) {
                    mOnDeviceFoundCallback?.onDeviceFound(AdsDevice(bleDevice.mac, bleDevice))
                }
            }
        }

        // Also fires when the scan timeout set in startScan expires; it moves to End only if no
        // other stage has replaced the scan meanwhile.
        override fun onScanFinished(scanResultList: List<BleDevice>?) {
            li("<<<[scan] onScanFinished ${scanResultList?.size}")
            synchronized(mStatusLock) {
                if (mStatus is ScanStatus) {
                    updateStatus(ScanStatus.End)
                }
            }
        }
    }


    //是否retry
    private var mConnectRetry = 0

    //连接阶段
    private val mBleGattCallback = object : BleGattCallback() {
        /**
         * 开始连接
         */
        override fun onStartConnect() {
            li("<<<[connect] onStartConnect ")
            // Every GATT callback goes through the same FIFO queue as the writes, so the events
            // keep their arrival order but run 200 ms or more later on the main thread. This one
            // moves Idle to Doing only while the ConnectStatus.Idle set by doConnect's job is
            // still current.
            optInHandler {
                synchronized(mStatusLock) {
                    val e = mStatus
                    if (e is ConnectStatus.Idle) {
                        updateStatus(ConnectStatus.Doing(e.configData))
                    }
                }
            }
        }

        /**
         * 连接失败
         */
        override fun onConnectFail(bleDevice: BleDevice?, exception: com.clj.fastble.exception.BleException?) {
            li("<<<[connect] onConnectFail $exception")
            optInHandler {
                synchronized(mStatusLock) {
                    val e = mStatus
                    if (e is ConnectStatus.Doing) {
                        // Up to MAX_RETRY_CONNECT reconnects, so three attempts in all: failures
                        // move the counter 0→1 and 1→2, and the third failure resets it to 0 and
                        // reports Fail. Each retry runs doConnect, which clears all Handler
                        // messages and arms fresh timeouts.
                        if (mConnectRetry < MAX_RETRY_CONNECT) {
                            le("<<<[connect]retry ${mConnectRetry}")
                            mConnectRetry++
                            doConnect(e.configData)
                            // Skips the timeout removal below, because doConnect has already
                            // replaced the timeout messages with new ones.
                            return@optInHandler
                        } else {
                            mConnectRetry = 0
                            updateStatus(
                                ConnectStatus.Fail(
                                    e.configData,
                                    exception.toError()
                                )
                            )
                        }

                    }
                    // Reached after the final failure or when the state was not Doing; in both
                    // cases both connect timeouts are cancelled.
                    mHandler.removeMessages(MSG_timeout_connect)
                    mHandler.removeMessages(MSG_timeout_connect_and_config)
                }
            }
        }

        override fun onConnectSuccess(
            bleDevice: BleDevice?,
            gatt: BluetoothGatt,
            status: Int
        ) {
            li("<<<[connect] onConnectSuccess ${status}")
            optInHandler {
                synchronized(mStatusLock) {
                    val e = mStatus
                    if (e is ConnectStatus) {
                        e.configData.updateCreateTime()
                        updateStatus(ConnectStatus.Success(e.configData))
                        // Only the connect timeout is cancelled; MSG_timeout_connect_and_config
                        // keeps running as the deadline for the notify, auth and config stages.
                        mHandler.removeMessages(MSG_timeout_connect)

                        // On a passing check the steps go in order: GattOk, then an MTU request
                        // queued, then notify registration queued with interval 500. The worker
                        // posts the MTU task after 200 ms and the notify task 500 ms after that,
                        // so notify follows the MTU request.
                        if (mBluetoothGattChecker.check(gatt)) {
                            //连接成功，notify
                            le("<<<[connect] onGattCheck ok!")
                            updateStatus(ConnectStatus.GattOk(e.configData))

                            updateMtu(e)

                            // Reset for each connection, so every session gets its full notify
                            // retries.
                            mNotifyRetry = 0
                            optInHandler( 500, {
                                optNotifyWithA005(e.configData.device)
                            })
                        } else {
                            le("<<<[connect] onGattCheck error!")
                            val exception = "gatt check error".bleException()
                            updateStatus(
                                ConnectStatus.Fail(
                                    e.configData,
                                    exception
                                )
                            )
                            mHandler.removeMessages(MSG_timeout_connect_and_config)
                        }
                    }
                }
            }
        }

        /**
         * 断开连接
         */
        override fun onDisConnected(
            isActiveDisConnected: Boolean,
            device: BleDevice?,
            gatt: BluetoothGatt?,
            status: Int
        ) {
            // Only a disconnect with isActiveDisConnected false during a connect stage becomes a
            // Fail. A drop during auth or config changes nothing here, and the overall timeout
            // later reports it.
            li("<<<[connect] onDisConnected isActiveDisConnected=${isActiveDisConnected} ${status}")
            optInHandler {
                synchronized(mStatusLock) {
                    val e = mStatus
                    if (!isActiveDisConnected) {
                        if (e is ConnectStatus) {
                            val exception = "onDisConnected".bleException()
                            updateStatus(
                                ConnectStatus.Fail(
                                    e.configData,
                                    exception
                                )
                            )
                        }
                    }
                }
            }
        }

    }

    //重试次数
    private var mNotifyRetry = 0

    //notify阶段
    private val mBleNotifyCallback = object : BleNotifyCallback() {
        // Accepted only in GattOk, so a late success after Fail or after a new flow has started is
        // ignored. Next the MAC request is queued, and its MacResponse comes back through
        // onCharacteristicChanged.
        override fun onNotifySuccess() {
            li("<<<[notify] onNotifySuccess ")
            optInHandler {
                synchronized(mStatusLock) {
                    val e = mStatus
                    if (e is ConnectStatus.GattOk) {
                        val device = e.configData.device
                        updateStatus(ConnectStatus.NotifyOk(e.configData))
                        optRequestDeviceMac(device)
                    }
                }
            }
        }

        override fun onNotifyFailure(exception: com.clj.fastble.exception.BleException?) {
            le("<<<[notify] onNotifyFailure $exception")
            optInHandler {
                synchronized(mStatusLock) {
                    val e = mStatus
                    if (e is ConnectStatus.GattOk) {
                        // Each retry stays in GattOk and is re-queued with no extra delay beyond
                        // the worker spacing; with MAX_RETRY_NOTIFY = 10 there are up to 11
                        // registrations before Fail and disconnect.
                        if (mNotifyRetry < MAX_RETRY_NOTIFY) {
                            mNotifyRetry++
                            le("<<<[notify]重新注册notify:${mNotifyRetry}")
                            optInHandler {
                                optNotifyWithA005(e.configData.device)
                            }
                        } else {
                            updateStatus(
                                ConnectStatus.Fail(
                                    e.configData,
                                    exception.toError()
                                )
                            )
                            bleManager.disconnect(e.configData.device)

                            mHandler.removeMessages(MSG_timeout_connect_and_config)
                        }
                    }
                }
            }
        }

        // Each notification is parsed inside a queued task, and each response type moves the flow
        // on only from the one state that expects it, so duplicate or stray replies do nothing.
        override fun onCharacteristicChanged(data: ByteArray) {
            li("<<<[notify] onCharacteristicChanged ${data.toHexString()} @status:${mStatus}")
            optInHandler {
                when (val resp = BleResponse.parse(data)) {
                    is FirmwareVersionResponse -> {
                        //firmware version is ignored
                    }
                    is MacResponse -> {
                        synchronized(mStatusLock) {
                            val e = mStatus
                            if (e is ConnectStatus.NotifyOk) {
                                // AuthStatus.Idle and AuthStatus.Doing are set around queuing the
                                // request, so listeners hear both. The MAC reported by the device
                                // becomes the config's device id and is echoed back in the
                                // AuthRequest.
                                updateStatus(AuthStatus.Idle(e.configData))
                                val device = e.configData.device
                                val mac = resp.mac
                                val ads = e.configData
                                ads.updateDeviceId(mac)
                                optRequestAuth(device, mac)
                                updateStatus(AuthStatus.Doing(ads))
                            }
                        }

                    }
                    is AuthResponse -> {
                        synchronized(mStatusLock) {
                            val e = mStatus
                            if (e is AuthStatus.Doing) {
                                // After Success, doConfig finds AuthStatus.Success and queues the
                                // credentials. When the ConfigData has no SSID and password, a
                                // ConfigData built by debugConfigData from the same device is used
                                // instead.
                                if (resp.success) {
                                    updateStatus(AuthStatus.Success(e.configData))
                                    if (!e.configData.isHasSsidAndPwd()) {
                                        val configData =
                                            debugConfigData(e.configData.device)
                                        doConfig(configData)
                                    } else {
                                        doConfig(e.configData)
                                    }
                                } else {
                                    val exception = "auth fail".bleException()
                                    updateStatus(
                                        AuthStatus.Fail(
                                            e.configData,
                                            exception
                                        )
                                    )
                                    // No auth retry is made; the overall deadline is cancelled
                                    // because this session has ended in Fail.
                                    mHandler.removeMessages(MSG_timeout_connect_and_config)
                                }
                            }
                        }

                    }
                    is ConfigResponse -> {
                        synchronized(mStatusLock) {
                            val e = mStatus
                            if (e is ConfigStatus.Doing) {
                                // Only CONNECTED_SERVER and CONNECTED_ERROR end the stage. Any
                                // other state leaves ConfigStatus.Doing and both timeouts running,
                                // so progress reports just keep the flow waiting.
                                if (resp.state == ConfigResponse.State.CONNECTED_SERVER.value) {
                                    mHandler.removeMessages(MSG_timeout_connect_and_config)
                                    mHandler.removeMessages(MSG_timeout_config)
                                    updateStatus(ConfigStatus.Success(e.configData))
                                    // After success, a 240-byte test payload is queued on the same
                                    // write characteristic.
                                    sendTestData()
                                } else if (resp.state == ConfigResponse.State.CONNECTED_ERROR.value) {
                                    mHandler.removeMessages(MSG_timeout_connect_and_config)
                                    mHandler.removeMessages(MSG_timeout_config)
                                    val exception = "config fail".bleException()
                                    updateStatus(
                                        ConfigStatus.Fail(
                                            e.configData,
                                            exception
                                        )
                                    )

                                }
                            }
                        }

                    }
                    OtherBleResponse -> {

                    }
                    else -> {}
                }
            }
        }

    }
    /**
     * Shared by every write on the write-without-response characteristic. It only logs, so a
     * failed write shows up only as a missing reply and, later, a timeout.
     */
    private val mWriteCallback = object : BleWriteCallback() {
        override fun onWriteSuccess(
            current: Int,
            total: Int,
            justWrite: ByteArray?
        ) {
            li("<<<[write] onWriteSuccess ${justWrite.toHexString()}")

        }

        override fun onWriteFailure(exception: com.clj.fastble.exception.BleException?) {
            li("<<<[write] onWriteFailure $exception")
        }

    }

    /**
     * A builder with no settings, used as the initial rule until startScan installs one with a
     * timeout.
     */
    private fun createBleScanRuleConfig(): BleScanRuleConfig {
        val config = BleScanRuleConfig.Builder()
            .build()
        return config
    }

    /**
     * Listeners are told only when notify is true, which is the default every caller here uses.
     */
    private fun updateStatus(status: Status, notify: Boolean = true) {
        synchronized(mStatusLock) {
            mStatus = status
            if (notify) {
                // The listener runs on the calling thread while mStatusLock is held, so a listener
                // that blocks holds up every other state change and callback.
                onStatusChangedInternal()
            }
        }
    }

    /**
     * interval is the minimum sleep in ms before the task is posted; the worker never waits less
     * than OPt_interval.
     */
    private data class Task(val interval: Long, val runnable: Runnable)

    /**
     * Queues each block as its own task, so the blocks run in the given order at least 200 ms
     * apart.
     */
    private fun optInHandlerMulti(vararg blocks: Runnable) {
        blocks.forEach { optInHandler(0, it) }
    }

    /**
     * Callers are often on the main thread; put waits while 20 tasks are pending. An interruption
     * is caught and printed, and the task is then dropped.
     */
    private fun optInHandler(interval: Long = 0, block: Runnable) {
        try {
            mQueue.put(Task(interval, block))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    init {
        // mQueue and mHandler are declared above this block, so both are ready before the worker
        // starts.
        if (!hasInt.get()) {
            hasInt.set(true)
            bleManager.init(application)
        }

        // Single worker that spaces out every BLE operation. It takes tasks in FIFO order, sleeps
        // max(200 ms, task.interval), then posts the task to the main thread. Three tasks queued
        // at once reach the main thread about 200, 400 and 600 ms later. A task with interval 500
        // waits 500 ms after it is taken. The loop checks handlerOpt only between tasks, so
        // clear() queues an empty task to release take().
        mPool.execute {
            while (handlerOpt) {
                val task = mQueue.take()
                Thread.sleep(Math.max(OPt_interval, task.interval))
                mHandler.post(task.runnable)
            }
        }

        // These defaults apply on every instance, combined with any filter added through
        // addScanFilter.
        mScanFilters.add(DeviceTypeScanFilter)
        mScanFilters.add(DeviceNameScanFilter)
    }

    //region external interface
    private var mOnDeviceFoundCallback: OnDeviceFoundCallback? = null

    /**
     * Replaces any earlier listener; onScanning calls it with mStatusLock held.
     */
    fun setOnDeviceFoundCallback(callback: OnDeviceFoundCallback) {
        mOnDeviceFoundCallback = callback
    }


    private var mOnConfigWiFiCallback: OnConfigWiFiCallback? = null

    fun setOnConfigWiFiCallback(callback: OnConfigWiFiCallback) {
        mOnConfigWiFiCallback = callback
    }

    fun addScanFilter(scanFilter: ConfigWiFi.ScanFilter<BleDevice>) {
        mScanFilters.add(scanFilter)
    }

    /**
     * Logical AND over the filters that stops at the first rejection; with an empty list every
     * device passes.
     */
    private fun checkScanFilters(ble: BleDevice): Boolean {
        mScanFilters.forEach {
            if (!it.filter(ble)) {
                return false
            }
        }
        return true
    }

    interface OnDeviceFoundCallback {
        fun onDeviceFound(device: AdsDevice<out BleDevice>)
    }

    interface OnConfigWiFiCallback {

        fun onStatusChanged(bleConfigWiFiLite: BleConfigWiFiMaster, status: Status)
    }

    /**
     * Adds nothing to the interface, so a subclass must still implement onStatusChanged.
     */
    abstract class AbsOnConfigWiFiCallback : OnConfigWiFiCallback {

    }

    /**
     * Reads mStatus at call time; because updateStatus holds the lock, this is the status just
     * written.
     */
    private fun onStatusChangedInternal() {
        mOnConfigWiFiCallback?.onStatusChanged(this, mStatus)
    }

    //endregion


    //region 连接流程
    private var mConnectJob: Runnable? = null
    /**
     * Connect deadline 60000 ms and config deadline 120000 ms; the combined deadline is their sum,
     * 180000 ms.
     */
    private val connectTimeout = DEFAULT_CONNECT_TIMEOUT
    private val configTimeout = DEFAULT_CONFIG_TIMEOUT
    private val connectAndConfigTimeout = DEFAULT_CONNECT_TIMEOUT + DEFAULT_CONFIG_TIMEOUT

    /**
     * Forwards the connect events to mBleGattCallback so the same state logic applies; the scan
     * events are only logged.
     */
    private val mScanAndConnectCallback = object : BleScanAndConnectCallback() {
        override fun onStartConnect() {
            mBleGattCallback.onStartConnect()
        }

        override fun onConnectFail(bleDevice: BleDevice?, exception: com.clj.fastble.exception.BleException?) {
            mBleGattCallback.onConnectFail(bleDevice, exception)
        }

        override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt, status: Int) {
            mBleGattCallback.onConnectSuccess(bleDevice, gatt, status)
        }

        override fun onDisConnected(
            isActiveDisConnected: Boolean,
            device: BleDevice?,
            gatt: BluetoothGatt?,
            status: Int
        ) {
            mBleGattCallback.onDisConnected(isActiveDisConnected, device, gatt, status)
        }

        override fun onScanStarted(success: Boolean) {
            le(">>>[scanAndConnect] onScanStarted 。。。。")
        }

        override fun onScanning(bleDevice: BleDevice?) {
            le(">>>[scanAndConnect] onScanning 。。。。")
        }

        override fun onScanFinished(scanResult: BleDevice?) {
            le(">>>[scanAndConnect] onScanFinished $scanResult")
        }
    }

    /**
     * Requests an MTU of 240 through the queue. The result is only logged, and the flow neither
     * waits for it nor reacts to it.
     */
    private fun updateMtu(oldState: ConnectStatus) {
        li("<<<[updateMtu]...")
        optInHandler {
            bleManager.setMtu(
                oldState.configData.device,
                240,
                object : BleMtuChangedCallback() {
                    override fun onSetMTUFailure(exception: com.clj.fastble.exception.BleException?) {
                        le("<<<[updateMtu] onSetMTUFailure exception=${exception?.description}")
                    }

                    override fun onMtuChanged(mtu: Int) {
                        li("<<<[updateMtu] onMtuChanged ${mtu}")
                    }

                }
            )
        }
    }

    private fun sendTestData() {
        // Bytes 0 to 239, each byte equal to its index: 0x00, 0x01 … 0xEF.
        val byteArray = (0 until 240).map { it.toByte() }.toByteArray()
        li("<<<[sendTestData] size:${byteArray.size}... $mStatus")
        // The status is read again when the task runs, so the write is skipped if the flow has
        // left the config and auth stages meanwhile.
        optInHandler {
            val s = mStatus
            if (s is ConfigStatus) {
                optWriteNoResponseWithA004(s.configData.device, byteArray)
            } else if (s is AuthStatus) {
                optWriteNoResponseWithA004(s.configData.device, byteArray)
            }
        }
    }

    private fun optRequestAuth(device: BleDevice, mac: String) {
        li(">>>[optRequestAuth] mac=$mac")
        optInHandler {
            // Sent through optWriteNoResponseWithA004, which queues again, so the write starts at
            // least 400 ms after this call.
            optWriteNoResponseWithA004(device, AuthRequest.generateReq(autoMsgId(), mac))
        }
    }

    private fun optRequestDeviceMac(device: BleDevice) {
        optInHandler {

            optWriteNoResponseWithA004(device, MacRequest.generateReq(autoMsgId()))
        }
    }

    /**
     * Queues the actual write. Callers that are themselves queued add a second hop, so each such
     * request waits two worker intervals or more.
     */
    private fun optWriteNoResponseWithA004(device: BleDevice, data: ByteArray) {
        optInHandler {
            optWrite(
                device,
                IotService.HadlinksIotService.createUUID(),
                HadlinksIotCharacteristics.WriteWithNoResponseCharacteristics.createUUID(),
                data,
                mWriteCallback
            )
        }
    }

    private fun optWrite(
        device: BleDevice,
        service: UUID,
        characteristic: UUID,
        data: ByteArray,
        callback: BleWriteCallback
    ) {
        le(">>>[optWrite] ${data.display()} ${service} ${characteristic}")
        // Passes false for the library's split flag, so each payload goes out as one write and
        // must fit in one packet.
        bleManager.write(device, service.toString(), characteristic.toString(), data, false, callback)
    }

    private fun optNotify(
        device: BleDevice,
        service: UUID,
        characteristic: UUID,
        callback: BleNotifyCallback
    ) {
        le(">>>[optNotify] ${device.display} ${service} $characteristic")
        bleManager.notify(device, service.toString(), characteristic.toString(), callback)
    }

    /**
     * Called directly, not queued; both of its callers already run it from a queued task.
     */
    private fun optNotifyWithA005(device: BleDevice) {
        optNotify(
            device,
            IotService.HadlinksIotService.createUUID(),
            HadlinksIotCharacteristics.NotifyCharacteristics.createUUID(),
            mBleNotifyCallback
        )
    }

    /**
     * On success the bytes read are passed to debugReadQY; a failure is only logged.
     */
    private fun optReadQYPK(device: BleDevice) {
        optRead(
            device,
            QY.ProductKeyCharacteristic.service.createUUID(),
            QY.ProductKeyCharacteristic.createUUID(),
            object : BleReadCallback() {
                override fun onReadSuccess(data: ByteArray) {
                    li("<<<[optReadQYPK] onReadSuccess ${data.display()} ${String(data)}")
                    debugReadQY(data, device)
                }

                override fun onReadFailure(exception: com.clj.fastble.exception.BleException?) {
                    le("<<<[optReadQYPK] onReadFailure ${exception?.description}")
                }

            })
    }

    private fun optRead(
        device: BleDevice,
        service: UUID,
        characteristic: UUID,
        callback: BleReadCallback
    ) {
        le(">>>[optRead] ${device.display} ${service} $characteristic")
        bleManager.read(device, service.toString(), characteristic.toString(), callback)
    }

    private fun debugReadQY(data: ByteArray, device: BleDevice) {
        val callback = object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {

            }

            override fun onWriteFailure(exception: com.clj.fastble.exception.BleException?) {

            }
        }
        (QY.encode(String(data)) ?: return).let {
            optInHandler {
                optWrite(
                    device,
                    QY.AuthCharacteristic.service.createUUID(),
                    QY.AuthCharacteristic.createUUID(),
                    it, callback
                )
            }
        }
        // Both writes share a callback that ignores success and failure.
        optInHandler {
            optWrite(
                device,
                QY.WiFiActionCharacteristic.service.createUUID(),
                QY.WiFiActionCharacteristic.createUUID(),
                byteArrayOf(3),
                callback
            )
        }
    }

    @Deprecated("测试用")
    private fun debugNotifyForQY(oldState: ConnectStatus) {
        li(">>>>[debugNotifyForQY] $oldState")
        val callback = object : BleNotifyCallback() {
            override fun onCharacteristicChanged(data: ByteArray?) {
                li("<<<[debugNotifyForQY] onCharacteristicChanged ${data.toHexString()} @status:${mStatus}")
            }

            override fun onNotifySuccess() {
                li("<<<[debugNotifyForQY] onNotifySuccess")
            }

            override fun onNotifyFailure(exception: com.clj.fastble.exception.BleException?) {
                li("<<<[debugNotifyForQY] onNotifyFailure ${exception?.description}")
            }

        }
        // Queues three notify registrations and a read as four tasks, 200 ms or more apart, all
        // using one callback that only logs.
        optInHandlerMulti({
            optNotify(
                oldState.configData.device,
                QY.AuthStateCharacteristic.service.createUUID(),
                QY.AuthStateCharacteristic.createUUID(),
                callback
            )
        }, {
            optNotify(
                oldState.configData.device,
                QY.WiFiStateCharacteristic.service.createUUID(),
                QY.WiFiStateCharacteristic.createUUID(),
                callback
            )
        }, {
            optNotify(
                oldState.configData.device,
                QY.APListCharacteristic.service.createUUID(),
                QY.APListCharacteristic.createUUID(),
                callback
            )
        }, {
            optReadQYPK(oldState.configData.device)
        })
    }

    @Throws(BleException.BleDisableException::class, BleException.BleNotSupportException::class)
    private fun doCheckBle() {
        // Enabled is tested before support, so an adapter that is switched off reports
        // BleDisableException first. doConnect's job catches either exception and turns it into
        // ConnectStatus.Fail.
        if (!bleManager.isBlueEnable) {
            le("蓝牙没启动")
            throw BleException.BleDisableException
        }
        if (!bleManager.isSupportBle) {
            le("蓝牙不支持")
            throw BleException.BleNotSupportException
        }
    }

    /**
     * Tears down whatever stage is current, resets both retry counters and starts a scan with a
     * 60000 ms timeout (DEFAULT_CONNECT_TIMEOUT reused). Pending timeout messages stay queued, but
     * each one checks for its own stage and does nothing while a ScanStatus is current.
     */
    override fun startScan() {
        le(">>>[startScan] $mStatus")
        synchronized(mStatusLock) {
            val e = mStatus
            mNotifyRetry = 0
            mConnectRetry = 0
            when (e) {
                is ConnectStatus -> {
                    bleManager?.disconnect(e.configData.device)
                }
                is ScanStatus -> {
                    bleManager.cancelScanFixNullException()
                }
                is AuthStatus -> {
                    bleManager?.disconnect(e.configData.device)
                }
                is ConfigStatus -> {
                    bleManager?.disconnect(e.configData.device)
                }
                is Status.Idle -> {
                    //NOP
                }

            }
            // If starting the scan throws, the state goes to End so listeners are not left in
            // ScanStatus.Idle.
            try {
                updateStatus(ScanStatus.Idle)
                bleManager?.initScanRule(
                    BleScanRuleConfig.Builder()
                        .setScanTimeOut(DEFAULT_CONNECT_TIMEOUT)
                        .build()
                )
                bleManager?.scan(mBleScanCallback)
            } catch (e: Throwable) {
                e.printStackTrace()
                updateStatus(ScanStatus.End)
            }
        }
    }


    override fun stopScan() {
        synchronized(mStatusLock) {
            val e = mStatus
            if (e is ScanStatus) {
                bleManager.cancelScanFixNullException()
                // Reports End directly instead of waiting for onScanFinished; outside a scan this
                // method does nothing.
                updateStatus(ScanStatus.End)
            }
        }

    }


    /**
     * Called from startConfig, from onConnectFail for a retry, and from doConfig when auth has not
     * succeeded. It drops pending Handler work, tears down by current stage and then connects; if
     * auth already succeeded and the new config has an SSID and password, it goes straight to
     * doConfig on the live link.
     */
    private fun doConnect(config: ConfigData<out BleDevice>) {
        val overtime = config.isOvertime() //needScan
        le(">>>[doConnect] ${config.device.mac} @$mStatus  size=${bleManager.allConnectedDevice.size} AdsDevice::needScan=$overtime")
        val device: BleDevice = config.device


        // Removes runnables already posted to the main thread as well as timeouts; tasks still
        // waiting in mQueue are not touched and will still run.
        doClearHandler()
        synchronized(mStatusLock) {
            val e = mStatus
            when (e) {
                is Status.Idle -> {
                    //NOP
                }
                is ScanStatus -> {
                    bleManager.cancelScanFixNullException()
                }
                is ConnectStatus -> {
                    le(">>>[doConnect] reset in ConnectStatus")
                    bleManager?.disconnect(e.configData.device)
                    bleManager?.disconnect(device)
                }
                is AuthStatus -> {
                    // An earlier auth success is reused only when the new config carries an SSID
                    // and password; otherwise the link is reset and a full connect follows.
                    if (e is AuthStatus.Success) {
                        if (config.isHasSsidAndPwd()) {
                            le(">>>>[doConnect]直接配网")
                            doConfig(config)
                            return
                        }
                    }
                    le(">>>[doConnect] reset in AuthStatus")
                    bleManager?.disconnect(e.configData.device)
                }
                is ConfigStatus -> {
                    le(">>>[doConnect] reset in ConfigStatus")
                    bleManager?.disconnect(e.configData.device)
                    bleManager?.disconnect(device)
                }
            }
            mConnectJob?.let {
                mHandler.removeCallbacks(it)
            }
            // Order inside the job: check Bluetooth, set ConnectStatus.Idle (which onStartConnect
            // needs to move to Doing), replace any old GATT callback for the device, connect, then
            // arm the 60 s connect timeout and the 180 s overall timeout.
            mConnectJob = Runnable {
                try {
                    doCheckBle()
                    updateStatus(ConnectStatus.Idle(config))
                    li("connect thread = ${Thread.currentThread()}")

                    bleManager?.removeConnectGattCallback(device)
                    bleManager?.connect(device, mBleGattCallback)
                    mHandler.sendEmptyMessageDelayed(MSG_timeout_connect, connectTimeout)
                    mHandler.sendEmptyMessageDelayed(
                        MSG_timeout_connect_and_config,
                        connectAndConfigTimeout
                    )

                } catch (e: Throwable) {
                    // Any throw, including those from doCheckBle, ends in ConnectStatus.Fail with
                    // both timeouts cancelled.
                    e.printStackTrace()
                    updateStatus(ConnectStatus.Fail(config, e))

                    mHandler.removeMessages(MSG_timeout_connect)
                    mHandler.removeMessages(MSG_timeout_connect_and_config)
                }
            }
            mConnectJob?.run()
        }

    }

    /**
     * Clears Handler messages, disconnects according to the stage, calls bleManager.destroy for
     * the connect, auth and config stages, and always ends in Status.Idle.
     */
    private fun doStopConnect() {
        le(">>>[doStopConnect] @${mStatusLock}")
        doClearHandler()
        synchronized(mStatusLock) {
            val e = mStatus
            when (e) {
                is Status.Idle -> {
                    //NOP
                }
                is ScanStatus -> {
                    bleManager.cancelScanFixNullException()
                }
                is ConnectStatus -> {
                    bleManager?.disconnect(e.configData.device)
                    bleManager?.destroy()
                }
                is AuthStatus -> {
                    bleManager?.disconnect(e.configData.device)
                    bleManager?.destroy()
                }
                is ConfigStatus -> {
                    bleManager?.disconnect(e.configData.device)
                    bleManager?.destroy()
                }
            }
            updateStatus(Status.Idle)
        }
    }


    /**
     * 开始连接
     */
    override fun startConfig(config: ConfigData<out BleDevice>) {
        // Resets the connect retries so a fresh start gets all three attempts; doConnect may skip
        // to doConfig when auth has already succeeded.
        mConnectRetry = 0 //重置
        doConnect(config)
    }


    override fun stopConfig() {
        doStopConnect()
    }
    //endregion


    //region 配网流程
    private fun doConfig(configData: ConfigData<out BleDevice>) {
        val ssid = configData.ssid
        val password = configData.password

        le(">>>[doConfig] <$ssid/***> @status:$mStatus")
        synchronized(mStatusLock) {
            val e = mStatus
            if (e is AuthStatus.Success) {
                val device: BleDevice = configData.device
                // Idle and Doing are set back to back; the listener hears both.
                updateStatus(ConfigStatus.Idle(configData))
                updateStatus(ConfigStatus.Doing(configData))

                // With an empty queue, the three outer tasks run about 200, 400 and 600 ms after
                // this call, and each adds its write behind them. The writes therefore go out at
                // about 800, 1000 and 1200 ms, still in SSID, password, start order.
                optInHandlerMulti({
                    optWriteNoResponseWithA004(
                        device,
                        SSIDRequest.generateReq(autoMsgId(), ssid)
                    )
                }, {
                    optWriteNoResponseWithA004(
                        device,
                        PWDRequest.generateReq(autoMsgId(), password)
                    )
                }, {
                    optWriteNoResponseWithA004(device, ActionRequest.generateStartReq(autoMsgId()))
                })

                // Armed now, so the 120000 ms window includes the time the queued writes spend
                // waiting.
                mHandler.sendEmptyMessageDelayed(MSG_timeout_config, configTimeout)
            } else {
                mConnectRetry = 0
                doConnect(configData)
            }
        }
    }

    //endregion


    override fun clear() {
        le(">>>[clear]")
        try {
            mConnectRetry = 0
            mNotifyRetry = 0
            // handlerOpt is cleared before the empty task is offered, so the worker wakes from
            // take, posts the no-op and leaves the loop. offer is used instead of put so that
            // clear never waits on a full queue.
            handlerOpt = false
            mQueue.offer(Task(0, Runnable {}))
            // shutdown does not interrupt the loop; the worker thread ends once the loop exits.
            mPool.shutdown()
            // The listeners are dropped before doStopConnect, so its final Status.Idle is not
            // reported.
            mOnDeviceFoundCallback = null
            mOnConfigWiFiCallback = null

            doStopConnect()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun doClearHandler() {
        // A null token removes every pending callback and message on mHandler, not only the
        // timeouts.
        mHandler.removeCallbacksAndMessages(null)
    }


    private fun ByteArray?.toHexString(): String {
        // Null or empty input gives "[-]" for logs, whereas display below gives an empty string.
        return if (this == null || this.isEmpty()) {
            "[-]"
        } else {
            HexUtils.formatHexString(this)
        }
    }

    /**
     * Each request takes its message id from MsgIdProvider.id.
     */
    private fun autoMsgId(): Int {
        return MsgIdProvider.id
    }

    private fun ByteArray?.display(): String {
        return (this?.let { HexUtils.formatHexString(it) }) ?: ""
    }

    /**
     * Converts the library's BleException into this package's exception using its description
     * text.
     */
    private fun com.clj.fastble.exception.BleException?.toError(): Throwable {
        return (this?.description ?: "").bleException()
    }

    companion object {
        /**
         * 2 reconnects mean three connect attempts; 10 notify retries mean up to eleven
         * registrations.
         */
        private const val MAX_RETRY_CONNECT = 2
        private const val MAX_RETRY_NOTIFY = 10
        private const val MAX_RETRY_AUTH = 10


        /**
         * The what codes of mHandler messages; they only need to be distinct from one another.
         */
        private const val MSG_timeout_scan = 160
        /**
         * 60000 ms, also used as the scan timeout in startScan.
         */
        private const val DEFAULT_CONNECT_TIMEOUT = 1000L * 60 * 1

        private const val MSG_timeout_connect = 161
        private const val MSG_timeout_connect_and_config = 163

        private const val MSG_timeout_config = 162
        /**
         * 120000 ms; added to the connect timeout for the overall deadline.
         */
        private const val DEFAULT_CONFIG_TIMEOUT = 1000L * 60 * 2

        /**
         * The shortest gap the worker sleeps before posting each task.
         */
        private const val OPt_interval = 200L

        /**
         * Wraps the device in an AdsDevice keyed by its MAC inside a new ConfigData.
         */
        private fun debugConfigData(device: BleDevice): ConfigData<BleDevice> {
            return ConfigData("", "", AdsDevice(device.mac, device))
        }

    }
}
