/*
 * Wraps Android's Bluetooth LE central role behind one object: it scans for devices, connects to a
 * single device at a time, discovers its services, and writes, reads or subscribes to
 * characteristics. Every GATT callback is moved onto the private handler thread, so connection
 * state, discovery and notification delivery run there in order. Write, read and notify requests
 * are handed to a single-thread executor, and the caller blocks on each one until the request is
 * accepted or refused. The shared state is mCurrentGatt, mCurrentDevice and the callbacks, and
 * each connection runs connect, then a short delay, then service discovery, then the filter check,
 * then onPrepared.
 */
package com.pelralia.iot.ble.core

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import androidx.core.os.bundleOf
import com.pelralia.iot.ble.callback.BleConnectCallback
import com.pelralia.iot.ble.callback.BleScanCallback
import com.pelralia.iot.ble.callback.OperatorCallback
import com.pelralia.iot.ble.data.BleException
import com.pelralia.iot.ble.ext.display
import com.pelralia.iot.ble.protocol.HadlinksIotCharacteristics
import com.pelralia.iot.ble.protocol.IotService
import com.pelralia.iot.ble.protocol.ProtocolData
import com.pelralia.iot.ble.util.HexUtils
import com.pelralia.iot.ble.util.le
import com.pelralia.iot.ble.util.li
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

/**
 * Holds one live GATT connection (mCurrentGatt) at a time; a new successful connection replaces
 * it, and the previous one is closed after a delay of 100 ms.
 */
@Deprecated("")
class BleCentral(context: Context) {

    /**
     * Codes for Messages posted to mHandler, plus the Bundle keys used to carry a changed
     * characteristic and a copy of its value.
     */
    companion object{
        private const val MSG_SCAN_timeout: Int = 1
        private const val MSG_discovery_service_delay = 2
        private const val MSG_connect_timeout = 3
        private const val MSG_write_timeout = 4
        private const val MSG_read_timeout = 5
        private const val MSG_notify_enable_timeout = 6
        private const val MSG_onCharacteristicChanged = 7
        private const val MSG_onCharacteristicWrite = 8

        private const val BUNDLE_characteristic = "key_characteristic"
        private const val BUNDLE_value = "key_value"
    }

    private val mContext: Context
    private val bluetoothManager: BluetoothManager
    /**
     * Single-thread executor, so write, read and notify submissions run one after another even
     * when callers call from several threads.
     */
    private val mWorkPool: ExecutorService
    private val handlerThread: HandlerThread
    /**
     * Handler bound to handlerThread's looper; GATT callbacks, scan timeouts and delayed discovery
     * all run through it, so they never run at the same time as each other.
     */
    private val mHandler: Handler
    private val scanLock: Any

    /**
     * Set as soon as a connect starts, before it succeeds, and cleared by stopConnect; it is also
     * the device passed to notify and operation callbacks.
     */
    private var mCurrentDevice: BluetoothDevice? = null
    /**
     * Invoked on the handler thread with a parsed ProtocolData for each change on the notify
     * characteristic.
     */
    private var mNotifyCallback: ((BluetoothDevice?, ProtocolData) -> Unit)? = null

    /**
     * Gatt that write, read, notify and service lookups use; set only on a successful
     * STATE_CONNECTED and cleared and closed by stopConnect.
     */
    private var mCurrentGatt: BluetoothGatt? =null

    private val pool: ScheduledExecutorService

    /**
     * Returns the device of the current or pending connection, or null after stopConnect.
     */
    val device: BluetoothDevice?
        get() {
            return mCurrentDevice
        }

    /**
     * Passing null stops delivery; changes arriving afterwards are parsed but dropped.
     */
    fun setNotifyCallback(notifyCallback: ((BluetoothDevice?, ProtocolData) -> Unit)?) {
        this.mNotifyCallback = notifyCallback
    }

    /**
     * Uses the application context so that this long-lived object keeps no Activity alive, then
     * starts the handler thread before building the Handler on its looper.
     */
    init {
        this.mContext = context.applicationContext
        bluetoothManager = mContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        mWorkPool = Executors.newSingleThreadExecutor()
        handlerThread = HandlerThread("bleCentral")
        handlerThread.start()
        mHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Runs on handlerThread; only the scan timeout, delayed discovery and
                // characteristic change codes have a case here.
                when(msg.what){
                    // Fires once the scan timeout from startScanTimeout has passed; it reports
                    // "time out" through onError even if results were delivered, then stops the
                    // scan.
                    MSG_SCAN_timeout -> {
                        le("<<< msg_scan_timeout")
                        mBleScanCallback?.onError(BleException.BleScanException(-1, "time out"))
                        stopScan()
                    }
                    MSG_discovery_service_delay->{
                        // 关闭并刷新上一个gatt，再对当前gatt发现服务
                        li("[connect]onConnectionStateChange  mCurrentGatt=${mCurrentGatt} 1111_03")
                        // Runs 100 ms after STATE_CONNECTED; mOldGatt is the gatt that was current
                        // before this connection, so it is refreshed and closed only after the new
                        // gatt is stored, and discovery then starts on the new one.
                        refreshDeviceCache(mOldGatt)
                        mOldGatt?.close()
                        mCurrentGatt?.discoverServices()
                    }
                    MSG_onCharacteristicChanged ->{
                        msg.data?.let{
                            // The characteristic was put into the Bundle as a Parcelable by
                            // onCharacteristicChanged.
                            val characteristic = it.getParcelable<BluetoothGattCharacteristic>(BUNDLE_characteristic)
                            characteristic?.let {
                                // Prefers the value copied at callback time; falls back to the
                                // characteristic's own value only when no copy was stored, for
                                // example when its value was null.
                                val value = msg.data.getByteArray(BUNDLE_value) ?: it.value
                                // Only changes on the notify characteristic are parsed;
                                // ProtocolData.from returning null drops the frame without a
                                // callback.
                                if (it.uuid == HadlinksIotCharacteristics.NotifyCharacteristics.createUUID()) {
                                    ProtocolData.from(value)?.let { value ->
                                        this@BleCentral.mNotifyCallback?.invoke(mCurrentDevice, value)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        scanLock = Any()
        pool = Executors.newScheduledThreadPool(1)
    }

    /**
     * Throws BleDisableException when the adapter is off; callers catch it and turn it into an
     * error callback.
     */
    private fun checkBle() {
        if (!bluetoothManager.adapter.isEnabled) throw BleException.BleDisableException
    }

    /**
     * Platform scan callback registered with the scanner; stopScan needs this same instance to
     * stop it.
     */
    private var mScanCallback: ScanCallback? = null
    /**
     * Client callback kept separately so the timeout message can still reach it; stopScan sets it
     * to null.
     */
    private var mBleScanCallback: BleScanCallback? = null

    /**
     * Default timeout is 30 * 1000 = 30000 ms. Any failure before the scan starts, including a
     * disabled adapter, is reported once through onError as a BleScanException with code -1.
     */
    fun startScan(callback: BleScanCallback, timeout: Long = 30 * 1000) {
        li(">>> startScan")
        try {
            checkBle()
            // Holds scanLock while swapping the callbacks and starting, so stopScan cannot clear
            // them halfway through.
            synchronized(scanLock) {
                mBleScanCallback = callback
                mScanCallback = object : ScanCallback() {
                    // Batch results are passed through as the scan's finish event; onFinish is not
                    // called when the timeout fires.
                    override fun onBatchScanResults(results: MutableList<ScanResult>) {
                        super.onBatchScanResults(results)
                        li("[onBatchScanResults] results=${results.size}")
                        callback.onFinish(results)
                    }

                    override fun onScanFailed(errorCode: Int) {
                        super.onScanFailed(errorCode)
                        li("[onScanFailed] errorCode=$errorCode")
                        callback.onError(
                                BleException.BleScanException(
                                        errorCode,
                                        "onScanFailed errorCode:$errorCode"
                                )
                        )
                    }

                    override fun onScanResult(callbackType: Int, result: ScanResult) {
                        super.onScanResult(callbackType, result)
                        li("[onScanResult] callbackType=$callbackType result=${result.display()}")
                        callback.onScanning(result)
                    }
                }
                // If the adapter returns no scanner the start is skipped, but onStart is still
                // called and the timeout is still armed.
                bluetoothManager.adapter.bluetoothLeScanner?.startScan(mScanCallback)
                callback.onStart()
                // Armed after the scan starts; it posts to the handler thread, which later calls
                // stopScan.
                startScanTimeout(timeout)
            }
        } catch (e: Exception) {
            li("[startScan error] e=" + e)
            callback.onError(BleException.BleScanException(-1, e.localizedMessage ?: ""))
        }

    }

    private var mScanTimeoutFuture: ScheduledFuture<*>? = null

    /**
     * Removes any pending timeout first, so a repeated startScan restarts the countdown instead of
     * leaving two timeouts queued.
     */
    private fun startScanTimeout(timeout: Long) {
        mHandler.removeMessages(MSG_SCAN_timeout)
        mHandler.sendEmptyMessageDelayed(MSG_SCAN_timeout, timeout)
    }

    /**
     * Can be called when no scan is running: it then only drops the timeout and the client
     * callback.
     */
    fun stopScan() {
        li("<<< stopScan")
        synchronized(scanLock) {
            mHandler.removeMessages(MSG_SCAN_timeout)
            if (mScanCallback != null) {
                // Any error here, including a disabled adapter, is ignored; the callback is still
                // cleared, so a later stopScan does nothing.
                try {
                    checkBle()
                    bluetoothManager.adapter.bluetoothLeScanner?.stopScan(mScanCallback)
                } catch (e: Throwable) {
                }
                mScanCallback = null
            }
            mBleScanCallback = null
        }
    }

    /**
     * Clears both filters and callbacks before stopping the scan and the connection, so no late
     * event reaches the old listeners.
     */
    @Synchronized
    fun clear() {
        setGattFilter(null)
        setNotifyCallback(null)
        stopScan()
        stopConnect()
    }

    /**
     * Fallback service check, used only when startConnect receives no filter of its own.
     */
    private var mGattFilter: ((gatt: BluetoothGatt) -> Boolean)? = null

    fun setGattFilter(gattFilter: ((gatt: BluetoothGatt) -> Boolean)?) {
        mGattFilter = gattFilter
    }

    /**
     * Previous gatt, kept from STATE_CONNECTED until the delayed discovery message refreshes and
     * closes it.
     */
    private var mOldGatt: BluetoothGatt? = null

    /**
     * 连接设备
     */
    @SuppressLint("NewApi")
    @Synchronized
    fun startConnect(
            device: BluetoothDevice,
            filter: ((gatt: BluetoothGatt) -> Boolean)?=null,
            callback: BleConnectCallback) {
        li("[connect] start...........")
        try {
            checkBle()
            callback.onStart()
            // Recorded before connectGatt, so device returns the target even while the connection
            // is still pending.
            mCurrentDevice = device
            // Connects directly (autoConnect is false); every callback below is posted to mHandler
            // so that it runs on the handler thread, not on a binder thread.
            val gatt = device.connectGatt(mContext, false,
                    object : BluetoothGattCallback() {
                        override fun onConnectionStateChange(
                                gatt: BluetoothGatt?,
                                status: Int,
                                newState: Int
                        ) {
                            super.onConnectionStateChange(gatt, status, newState)
                            mHandler.post {
                                li("[connect]onConnectionStateChange gatt=${gatt} status=${status} newState=${newState}")
                                // A null gatt gives no information about which connection changed,
                                // so the event is dropped.
                                gatt ?: return@post
                                if (BluetoothGatt.GATT_SUCCESS == status) {
                                    li("[connect]onConnectionStateChange gatt=${gatt} status=${status} newState=${newState} 1111")
                                    when (newState) {
                                        BluetoothProfile.STATE_CONNECTED -> {
                                            li("[connect]onConnectionStateChange gatt=${gatt} status=${status} newState=${newState} 1111_01 ${Thread.currentThread()}")
                                            // onConnected is reported before services are known;
                                            // onServiceFounded and onPrepared come later, from
                                            // onServicesDiscovered.
                                            callback.onConnected(gatt)
                                            li("[connect]onConnectionStateChange gatt=${gatt} status=${status} newState=${newState} 1111_01_a")
                                            // The current gatt moves to mOldGatt rather than being
                                            // closed here; the delayed message closes it.
                                            mOldGatt = mCurrentGatt
                                            li("[connect]onConnectionStateChange gatt=${gatt} status=${status} newState=${newState} 1111_01_b")
                                            mCurrentGatt = gatt

                                            li("[connect]onConnectionStateChange gatt=${gatt} status=${status} newState=${newState} 1111_01_c")
                                            // Removing the pending message first means that two
                                            // quick connects lead to a single discovery, on the
                                            // newest gatt, 100 ms after the last one.
                                            mHandler.removeMessages(MSG_discovery_service_delay)
                                            mHandler.sendEmptyMessageDelayed(MSG_discovery_service_delay, 100)
                                            li("[connect]onConnectionStateChange gatt=${gatt} status=${status} newState=${newState} 1111_01_d")
                                        }
                                        BluetoothProfile.STATE_DISCONNECTED -> {
                                            //断开了
                                            li("[connect]onConnectionStateChange gatt=${gatt} status=${status} newState=${newState} 1111_02")
                                            // stopConnect closes mCurrentGatt, which is normally
                                            // this gatt, before the cache refresh and the
                                            // "disconnected" error.
                                            stopConnect()
                                            refreshDeviceCache(gatt)
                                            callback.onError(
                                                    BleException.BleOperationException(
                                                            -1,
                                                            "断线了"
                                                    )
                                            )
                                        }
                                    }
                                } else {
                                    //失败
                                    li("[connect]onConnectionStateChange gatt=${gatt} status=${status} newState=${newState} 2222")
                                    // A non-success status may come from a gatt that never became
                                    // mCurrentGatt, so this gatt is refreshed and closed here as
                                    // well as through stopConnect.
                                    stopConnect()
                                    refreshDeviceCache(gatt)
                                    gatt.close()
                                    callback.onError(
                                            BleException.BleOperationException(
                                                    -1,
                                                    "gatt异常$status"
                                            )
                                    )
                                }
                                li("[connect]onConnectionStateChange gatt=${gatt} status=${status} newState=${newState} end")
                            }
                        }

                        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                            super.onServicesDiscovered(gatt, status)
                            // Discovery results are handled on the handler thread, after the
                            // delayed discovery message that started them.
                            mHandler.post {
                                li("[connect]onServicesDiscovered gatt=${gatt} status=${status}")
                                if (BluetoothGatt.GATT_SUCCESS == status) {
                                    //成功
                                    callback.onServiceFounded(gatt)
                                    // The per-call filter wins even when it returns false;
                                    // mGattFilter is asked only when filter is null, and true is
                                    // used when both are null. Example: filter null, mGattFilter
                                    // returning false, so stopConnect runs and a "service
                                    // mismatch" error is reported.
                                    if (filter?.invoke(gatt) ?: mGattFilter?.invoke(gatt) ?: true) {
                                        //成功
                                        callback.onPrepared(gatt)
                                    } else {
                                        //失败
                                        stopConnect()
                                        callback.onError(
                                                BleException.BleOperationException(
                                                        -1,
                                                        "onServicesDiscovered 服务不匹配"
                                                )
                                        )
                                    }
                                } else {
                                    //失败
                                    stopConnect()
                                    callback.onError(
                                            BleException.BleOperationException(
                                                    -1,
                                                    "onServicesDiscovered error $status"
                                            )
                                    )
                                }
                            }

                        }

                        // Only logs; the write methods below report success as soon as the write
                        // request is accepted, not when this confirmation arrives.
                        override fun onCharacteristicWrite(
                                gatt: BluetoothGatt?,
                                characteristic: BluetoothGattCharacteristic?,
                                status: Int
                        ) {
                            super.onCharacteristicWrite(gatt, characteristic, status)
                            mHandler.post {
                                li("[connect]onCharacteristicWrite gatt=${gatt} characteristic=${characteristic}")
                            }
                        }

                        // Unlike the other callbacks this uses a Message, because the
                        // characteristic and its value must travel with it to the handler.
                        override fun onCharacteristicChanged(
                                gatt: BluetoothGatt?,
                                characteristic: BluetoothGattCharacteristic?
                        ) {
                            super.onCharacteristicChanged(gatt, characteristic)
                            li("[connect]onCharacteristicChanged gatt=${gatt} characteristic=${characteristic}")
                            // The characteristic travels in a Message bundle together with a copy
                            // of its value taken here.
                            val msg = mHandler.obtainMessage()
                            msg.what = MSG_onCharacteristicChanged
                            // The clone is taken here, on the callback thread, so the posted bytes
                            // stay fixed even if the characteristic's value changes before the
                            // handler runs.
                            msg.data = bundleOf(BUNDLE_characteristic to characteristic, BUNDLE_value to characteristic?.value?.clone())
                            mHandler.sendMessage(msg)
                        }

                        // Only logs; read results are not passed to any callback.
                        override fun onCharacteristicRead(
                                gatt: BluetoothGatt?,
                                characteristic: BluetoothGattCharacteristic?,
                                status: Int
                        ) {
                            super.onCharacteristicRead(gatt, characteristic, status)
                            li("[connect]onCharacteristicRead gatt=${gatt} characteristic=${characteristic}")
                        }

                        override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
                            super.onReadRemoteRssi(gatt, rssi, status)
                            li("[connect]onReadRemoteRssi gatt=${gatt} rssi=${rssi} status=${status}")
                        }

                        override fun onReliableWriteCompleted(gatt: BluetoothGatt?, status: Int) {
                            super.onReliableWriteCompleted(gatt, status)
                            li("[connect]onReadRemoteRssi gatt=${gatt} status=${status}")
                        }

                        override fun onMtuChanged(
                                gatt: BluetoothGatt?,
                                mtu: Int,
                                status: Int
                        ) {
                            super.onMtuChanged(gatt, mtu, status)
                            li("[connect]onMtuChanged gatt=${gatt} status=${status} mtu=${mtu}")
                        }
                    })
            // connectGatt can return null; that is only logged, and no error callback is sent for
            // it.
            gatt?.also {
                li("[connect] result = $it")
            }?: kotlin.run {
                le("[connect] result is null !!! ")
            }
        } catch (e: Throwable) {
            // Catches a disabled adapter and any connect failure, clears the connection state and
            // reports the device address in the error.
            le("[connect] error e:$e")
            stopConnect()
            callback.onError(
                    BleException.BleOperationException(
                            -1,
                            "connect device[${device.address}] error $e"
                    )
            )
        }
    }

    /**
     * Synchronized with startConnect and clear; it also cancels pending discovery so that a stale
     * message cannot call discoverServices after the close.
     */
    @Synchronized
    fun stopConnect() {
        li("[stopConnect]")
        mCurrentDevice = null
        mHandler.removeMessages(MSG_discovery_service_delay)
        mCurrentGatt?.close()
        mCurrentGatt = null
    }

    /**
     * Null gatts are ignored; failures to find or run the method are logged and swallowed, so
     * callers go on either way.
     */
    private fun refreshDeviceCache(gatt: BluetoothGatt?) {
        gatt?:return
        // 通过反射调用隐藏的 BluetoothGatt.refresh 清除服务缓存
        try {
            val localBluetoothGatt: BluetoothGatt = gatt
            // getMethod throws when the method does not exist, and the catch below handles that
            // case.
            val localMethod = BluetoothGatt::class.java.getMethod("refresh")
            if (localMethod != null) {
                val b = localMethod.invoke(localBluetoothGatt) as Boolean
                li("refreshDeviceCache, is success:  $b")
            }
        } catch (localException: Exception) {
            li("exception occur while refreshing device: ${localException.message}")
            localException.printStackTrace()
        }
    }

    /**
     * Looks up the characteristic under the IoT service on the current gatt; if the gatt, service
     * or characteristic is missing it returns without calling the callback.
     */
    fun write(characteristic: UUID, data: ByteArray, timeout: Long, callback: OperatorCallback){
        val service = mCurrentGatt?.getService(IotService.HadlinksIotService.createUUID())?.getCharacteristic(characteristic)?:return
        write(service, data, timeout, callback)
    }

    /**
     * Blocks the calling thread until the work pool has run the request, so it should not be
     * called from the handler thread if that thread must stay free.
     */
    fun write(characteristic: BluetoothGattCharacteristic, data: ByteArray, timeout: Long, callback: OperatorCallback) {
        li("<<< write $data ${HexUtils.formatHexString(data)}")
        // Goes ahead only if the characteristic has either write property; otherwise it fails at
        // once, without touching the work pool.
        if (characteristic.properties and (
                        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)!=0){
        }else{
            callback.onFail(
                    mCurrentDevice,
                    data,
                    BleException.BleOperationException(
                            -1,
                            "this characteristic not support write!"
                    )
            )
            return
        }
        try {
            // setValue and writeCharacteristic are chained with &&, so a false from setValue skips
            // the write; a missing gatt also gives false.
            val result = mWorkPool.submit(Callable {
                mHandler.removeMessages(MSG_write_timeout)
                mHandler.sendEmptyMessageDelayed(MSG_write_timeout, timeout)
                characteristic.setValue(data) && (mCurrentGatt?.writeCharacteristic(characteristic) ?: false)
            }).get()
            // true only means that the platform accepted the request into its queue; success is
            // reported to the callback right away on the caller's thread.
            if (result) {
                le(">>> write success : $data ")
                callback.onSuccess(mCurrentDevice, data)
            } else {
                le(">>> write fail : $data ")
                callback.onFail(
                        mCurrentDevice,
                        data,
                        BleException.BleOperationException(
                                -1,
                                "write fail"
                        )
                )
            }
        } catch (e: Throwable) {
            // Covers ExecutionException and interruption from get(); the pending write-timeout
            // message is removed only on this path.
            le(">>> write fail : $data -> message=${e.message}")
            callback.onFail(mCurrentDevice, data, e)
            mHandler.removeMessages(MSG_write_timeout)
        }
    }

    /**
     * The data argument is not sent to the device; it is only passed back to the callback along
     * with the result of starting the read.
     */
    fun read(characteristic: BluetoothGattCharacteristic, data: ByteArray, timeout: Long, callback: OperatorCallback) {
        li("<<< read $data")
        try {
            val result = mWorkPool.submit(Callable {
                mHandler.removeMessages(MSG_read_timeout)
                mHandler.sendEmptyMessageDelayed(MSG_read_timeout, timeout)
                // With no current gatt the result is false, which is reported as "read fail".
                mCurrentGatt?.readCharacteristic(characteristic)?:false
            }).get()
            if (result) {
                le(">>> read success : $data ")
                callback.onSuccess(mCurrentDevice, data)
            } else {
                le(">>> read fail : $data ")
                callback.onFail(
                        mCurrentDevice,
                        data,
                        BleException.BleOperationException(
                                -1,
                                "read fail"
                        )
                )
            }
        } catch (e: Throwable) {
            le(">>> read fail : $data -> message=${e.message}")
            callback.onFail(mCurrentDevice, data, e)
            mHandler.removeMessages(MSG_read_timeout)
        }
    }

    /**
     * Enables notifications on the default notify characteristic through its standard descriptor.
     */
    fun notify(timeout: Long, callback: OperatorCallback) {
        notify(HadlinksIotCharacteristics.NotifyCharacteristics.createUUID(), true, false, timeout, callback)
    }

    /**
     * Resolves the UUID under the IoT service; with no gatt, service or characteristic it returns
     * without calling the callback.
     */
    fun notify(
            characteristic: UUID =HadlinksIotCharacteristics.NotifyCharacteristics.createUUID(),
            enable:Boolean = true,
            useCharacteristicDescriptor: Boolean =  false,
            timeout: Long, callback: OperatorCallback) {
        notify(
                mCurrentGatt?.getService(IotService.HadlinksIotService.createUUID())?.getCharacteristic(characteristic)?:return,
                enable, useCharacteristicDescriptor,
                timeout,callback)
    }

    /**
     * Success means the descriptor write was accepted into the platform queue; the device's
     * confirmation is not waited for.
     */
    fun notify(
            characteristic: BluetoothGattCharacteristic,
            enable:Boolean = true,
            useCharacteristicDescriptor: Boolean =  false,
            timeout: Long, callback: OperatorCallback) {
        val gatt = mCurrentGatt
        // Unlike the other failures, a missing gatt is thrown to the caller rather than passed to
        // callback.onFail.
        if (gatt==null){
            throw BleException.BleOperationException(
                    -1,
                    "notify fail"
            )
        }
        // Empty payload, used only so that the callbacks receive a data argument.
        val data: ByteArray = byteArrayOf()
        try {
            val result = mWorkPool.submit(Callable {
                mHandler.removeMessages(MSG_notify_enable_timeout)
                mHandler.sendEmptyMessageDelayed(MSG_notify_enable_timeout, timeout)
                //开启设备通知
                if ((characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    // Turns on local delivery for the characteristic; the descriptor write below
                    // is also needed so that the device itself sends changes.
                    if (gatt.setCharacteristicNotification(characteristic, enable )){
                        //开启描述的通知
                        val descriptor =if (useCharacteristicDescriptor) characteristic.getDescriptor(characteristic.uuid) else
                            characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
                        // A missing descriptor or a refused setValue gives false and skips the
                        // write.
                        if (descriptor != null && descriptor.setValue(
                                        if (enable) {
                                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                        } else {
                                            BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                                        }
                                )
                                ){
                            gatt.writeDescriptor(descriptor)
                        }else{
                            false
                        }
                    }else{
                        false
                    }
                }else{
                    // Thrown inside the Callable, so get() wraps it in an ExecutionException, and
                    // the catch below passes that wrapper to onFail.
                    throw BleException.BleOperationException(
                            -1,
                            "notify fail"
                    )
                }
            }).get()
            if (result) {
                le(">>> notify success : $data ")
                callback.onSuccess(mCurrentDevice, data)
            } else {
                le(">>> notify fail : $data ")
                callback.onFail(
                        mCurrentDevice,
                        data,
                        BleException.BleOperationException(
                                -1,
                                "notify fail"
                        )
                )
            }
        } catch (e: Throwable) {
            le(">>> notify fail : $data -> message=${e.message}")
            // The pending notify-timeout message is removed only on this exception path; success
            // and false results leave it queued.
            callback.onFail(mCurrentDevice, data, e)
            mHandler.removeMessages(MSG_notify_enable_timeout)
        }
    }



    fun writeForVersion(timeout: Long, callback: OperatorCallback) {
    }
}
