/*
 * Drives a Bluetooth Wi-Fi provisioning screen: UI intents start or stop a scan, select a device
 * or start configuration, and each is forwarded to a lazily built BleConfigWiFiMaster. Status
 * callbacks from that master are turned into BleState values and error texts on shared flows that
 * the UI observes. When configuration succeeds, the device is registered through AddDeviceUseCase,
 * and that result sets the final state. Every state and error flow is collected eagerly in
 * viewModelScope, so emits do not wait for a UI subscriber, and the latest value is always
 * available through value.
 */
package com.pelralia.ns.ui.product.vm

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.pelralia.iot.ble.core.BleConfigWiFiMaster
import com.pelralia.iot.ble.data.AdsDevice
import com.pelralia.iot.ble.data.AuthStatus
import com.pelralia.iot.ble.data.ConfigData
import com.pelralia.iot.ble.data.ConfigStatus
import com.pelralia.iot.ble.data.ConnectStatus
import com.pelralia.iot.ble.data.ScanStatus
import com.pelralia.iot.ble.data.Status
import com.pelralia.iot.ble.ext.configExt
import com.pelralia.iot.ble.ext.display
import com.pelralia.iot.ble.protocol.TagScanFilter
import com.pelralia.ns.App
import com.pelralia.ns.BleConfigTag
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.ActionState.Fail
import com.pelralia.ns.base.ActionState.Progress
import com.pelralia.ns.base.ActionState.Start
import com.pelralia.ns.base.ActionState.Success
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.DeviceFound
import com.pelralia.ns.data.usecase.product.AddDeviceParam
import com.pelralia.ns.data.usecase.product.AddDeviceUseCase
import com.pelralia.ns.data.usecase.product.AddDeviceUseCase.NotTheProductException
import com.clj.fastble.data.BleDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted.Companion.Eagerly
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn

/**
 * The base class dispatches each ActionIntent to handleIntent. Each step and outcome is also
 * written to the configuration log through addLog01.
 */
class BleViewModel : IntentViewModel<BleViewModel.ActionIntent>() {

    companion object {
        private const val TAG = "_ble_config_"

        private fun initLog() {
            BleConfigTag.start()
        }

        /**
         * Every message goes to LogUtil and to the BleConfigTag session. The init block opens that
         * session with initLog before the first message is added.
         */
        internal fun addLog01(msg: String) {
            LogUtil.i(msg, TAG)
            BleConfigTag.add(TAG, msg)
        }
    }

    init {
        initLog()
        addLog01("蓝牙配网开始 ." + ConfigInfoHolder)
    }

    // state

    sealed class BleState {
        object Idle : BleState()
        object Scanning : BleState()
        object Connecting : BleState()
        object Connected : BleState()
        object ConnectedFail : BleState()
        object ConfigXing : BleState()
        object ConfigXed : BleState()
        object ConfigXFail : BleState()
        object Added : BleState()
        object AddFail : BleState()
        object Adding : BleState()
        object NotTheProduct:BleState()
        object ScanEnd : BleState()
        /**
         * Carries the chosen device. Because stateFlow only re-notifies collectors on a changed
         * value, selecting the same device twice produces one notification.
         */
        data class SelectedDevice(val device: AdsDevice<BleDevice>) : BleState()
    }

    // intent

    sealed class ActionIntent : IIntent {
        object StartScan : ActionIntent()
        object StopScan : ActionIntent()
        data class SelectedDevice(val adsDevice: AdsDevice<BleDevice>) : ActionIntent()

        @Deprecated(message = "暂时不用，直接配网整体")
        data class Connect(val adsDevice: AdsDevice<BleDevice>) : ActionIntent()

        data class Config(val configData: ConfigData<BleDevice>) : ActionIntent()

        object ReConfig : ActionIntent()
    }

    // private data
    @Deprecated(message = "暂时没用到，可用于配网重试，记录当次配网的信息。")
    private var mConfigData: ConfigData<out BleDevice>? = null

    // 配网逻辑
    private val mBleConfigWiFiLite: BleConfigWiFiMaster by lazy {
        BleConfigWiFiMaster(App.CONTEXT as Application).also {
            // The master is first built by whichever method touches mBleConfigWiFiLite first, such
            // as startScan, config, connect, stopScan or onCleared. That is when the filter and
            // both callbacks get registered.
            initBle(it) // lazy里面执行，只会执行一次，多线程也只获取同一个对象
        }
    }

    private var mCount = 0
    private val mAddDeviceUseCase = AddDeviceUseCase(this.viewModelScope)

    // 配网或添加设备的错误信息
    private val _addErrorFlow = MutableSharedFlow<String>()
    /**
     * Eagerly started with "" as the start value. An empty string means no error, and config emits
     * "" to reset it before each attempt.
     */
    private val addErrorFlow = _addErrorFlow.stateIn(viewModelScope, Eagerly, "")

    // with UI
    private val _selectedDeviceFlow = MutableSharedFlow<AdsDevice<BleDevice>>()
    /**
     * Holds null until the first SelectedDevice intent, then the last selected device.
     */
    val selectedDeviceFlow = _selectedDeviceFlow.stateIn(viewModelScope, Eagerly, null)

    // ui state
    private val _stateFlow = MutableSharedFlow<BleState>()
    /**
     * Starts at Idle. Because it is a StateFlow, repeated equal states are merged: two
     * ConnectedFail emits in a row reach collectors once.
     */
    val stateFlow = _stateFlow.stateIn(viewModelScope, Eagerly, BleState.Idle)

    fun getAddErrorFlow() = addErrorFlow

    private val _deviceFlow = MutableSharedFlow<AdsDevice<BleDevice>>()
    /**
     * With replay 0, a collector only sees devices found after it subscribed. Devices found
     * earlier in the scan are not replayed.
     */
    val deviceFlow = _deviceFlow
        .asSharedFlow()
        .shareIn(viewModelScope, Eagerly, 0)

    // init
    private fun initBle(mBleConfigWiFiLite: BleConfigWiFiMaster) {
        addLog01("初始化蓝牙")
        // TagScanFilter limits which advertising devices reach onDeviceFound.
        mBleConfigWiFiLite.addScanFilter(TagScanFilter())
        mBleConfigWiFiLite.setOnDeviceFoundCallback(object :
            BleConfigWiFiMaster.OnDeviceFoundCallback {
            override fun onDeviceFound(device: AdsDevice<out BleDevice>) {
                viewModelScope.launch {
                    viewModelScope.launch {
                        // Devices are forwarded only while the state is Scanning. Results that
                        // arrive before startScan has emitted Scanning, or after ScanEnd, are
                        // dropped.
                        if (stateFlow.value == BleState.Scanning) {
                            addLog01("搜索到设备" + device)
                            _deviceFlow.emit(device as AdsDevice<BleDevice>)
                        }
                    }
                }
            }

        })
        mBleConfigWiFiLite.setOnConfigWiFiCallback(object :
            BleConfigWiFiMaster.AbsOnConfigWiFiCallback() {

            override fun onStatusChanged(bleConfigWiFiLite: BleConfigWiFiMaster, status: Status) {
                addLog01("蓝牙配网：" + status)
                when (status) {


                    is AuthStatus.Idle -> {
                    }

                    is AuthStatus.Doing -> {
                        addLog01("正在鉴权")
                    }

                    is AuthStatus.Fail -> {
                        viewModelScope.launch {
                            // An authentication failure is shown with the same ConnectedFail state
                            // as a connection failure. Only the error text tells them apart.
                            _stateFlow.emit(BleState.ConnectedFail)
                            addLog01("蓝牙鉴权失败")
                            _addErrorFlow.emit("蓝牙鉴权失败！")
                        }
                    }

                    is AuthStatus.Success -> {
                        addLog01("蓝牙鉴权成功")
                    }

                    is ConfigStatus.Doing -> {
                        addLog01("正在配网")
                    }

                    is ConfigStatus.Fail -> {
                        viewModelScope.launch {
                            _stateFlow.emit(BleState.ConfigXFail)
                            addLog01("蓝牙配网失败")
                            _addErrorFlow.emit("蓝牙配网失败！")
                        }
                    }

                    is ConfigStatus.Idle -> {

                    }

                    is ConfigStatus.Success -> {
                        // ConfigXed is emitted from a new coroutine while addDevice starts right
                        // away. The Adding state from the use case's Start event is meant to
                        // follow it.
                        viewModelScope.launch { _stateFlow.emit(BleState.ConfigXed) }
                        addLog01("蓝牙配网成功！")
                        LogUtil.saveConfig("蓝牙配网成功！")
                        // The id from configData is used as the mac passed to addDevice.
                        addDevice(
                            status.configData.device as BleDevice,
                            status.configData.getDeviceId(),
                        )

                    }

                    is ConnectStatus.Doing -> {
                        addLog01("蓝牙连接中....")
                    }

                    is ConnectStatus.Fail -> {
                        viewModelScope.launch {
                            _stateFlow.emit(BleState.ConnectedFail)
                            _addErrorFlow.emit("蓝牙连接失败！")
                        }
                        addLog01("蓝牙连接失败！" + status.toString())
                    }

                    is ConnectStatus.GattOk -> {
                        addLog01("蓝牙连接GATT ok")
                    }

                    is ConnectStatus.Idle -> {}
                    is ConnectStatus.NotifyOk -> {
                        addLog01("蓝牙连接open notify ok ")
                    }

                    is ConnectStatus.Success -> {
                        viewModelScope.launch { _stateFlow.emit(BleState.Connected) }
                        addLog01("蓝牙连接成功！")
                    }

                    Status.Idle -> {
                    }

                    ScanStatus.Idle -> {
                    }

                    ScanStatus.End -> {
                        viewModelScope.launch {
                            // Only a scan that is still the current step becomes ScanEnd. If the
                            // user already moved on, for example to ConfigXing, the later scan-end
                            // status does not overwrite that state.
                            if (stateFlow.value == BleState.Scanning) {
                                _stateFlow.emit(BleState.ScanEnd)
                            }
                        }
                        addLog01("蓝牙搜索结束！")
                    }

                    is ScanStatus.Scanning -> {
                        addLog01("蓝牙搜索中....")
                    }
                }
            }
        })
    }

    /**
     * Collects the add-device use case in viewModelScope on an IO upstream and maps each
     * ActionState to a state or error. Start gives Adding, then Success(true) gives Added and
     * Success(false) gives AddFail. A Fail caused by NotTheProductException gives NotTheProduct,
     * and any other Fail only publishes its message.
     */
    private fun addDevice(device: BleDevice, mac: String) {
        val deviceName = device.name

        addLog01("添加设备 device=" + device.display + " ,mac=" + mac)
        LogUtil.i("device mac = $mac name = $deviceName", "addDevice")
        LogUtil.saveConfig("添加设备：" + device.display + " - " + mac)
        // The same mac value is passed as both the second and third DeviceFound arguments.
        mAddDeviceUseCase(
            AddDeviceParam(
                DeviceFound(
                    deviceName,
                    mac,
                    mac
                )
            )
        )
            .flowOn(Dispatchers.IO)
            .onEach {
                when (it) {
                    ActionState.Completed -> {}
                    ActionState.Idle -> {}
                    is Progress -> {}
                    is Fail -> {
                        addLog01("添加设备失败 " + it.msg)
                        // Only a product mismatch changes the state. For other failures, the state
                        // stays as it was, typically Adding, and only addErrorFlow reports the
                        // problem.
                        if (it.cause is NotTheProductException){
                            _addErrorFlow.emit( "设备类型不匹配" )
                            _stateFlow.emit(BleState.NotTheProduct)
                        }else{
                            _addErrorFlow.emit(it.msg)
                        }
                    }
                    is Start -> {
                        _stateFlow.emit(BleState.Adding)
                        addLog01("添加设备开始 " + it.msg)
                    }
                    is Success -> {
                        if (it.data){
                            LogUtil.saveConfig("添加设备成功")
                            addLog01("添加设备成功 " + it.msg)
                            _stateFlow.emit(BleState.Added)
                            LogUtil.saveConfig("======================end")

                        }else{
                            // The 1000 ms pause runs inside onEach, so it holds back the AddFail
                            // state by one second after the unsuccessful result.
                            delay(1000L)
                            addLog01("添加设备失败 " + it.msg)
                            LogUtil.saveConfig("添加设备失败")
                            _stateFlow.emit(BleState.AddFail)
                            LogUtil.saveConfig("======================end")
                        }
                    }
                }
            }
            .catch {
                addLog01("添加设备出错 e=" + it.message)
                LogUtil.saveConfig("添加设备出错 错误："+it)
                LogUtil.saveConfig("======================end")
                // An exception thrown by the use case flow, or by onEach, ends the collection and
                // is shown as ConnectedFail rather than AddFail.
                _stateFlow.emit(BleState.ConnectedFail)
            }
            .launchIn(viewModelScope)

    }

    private suspend fun startScan() {
        // The master's scan starts before Scanning is emitted. Any device callback that checks the
        // state in between still sees the previous state and is ignored.
        mBleConfigWiFiLite.startScan()
        _stateFlow.emit(BleState.Scanning)
    }

    private suspend fun connect(adsDevice: AdsDevice<BleDevice>) {
        // 不用直连，直接config
        mBleConfigWiFiLite.configExt(adsDevice, "", "")
        _stateFlow.emit(BleState.Connecting)
    }


    private suspend fun config(configData: ConfigData<BleDevice>) {
        // 清除error message
        viewModelScope.launch{ _addErrorFlow.emit("") }
        mBleConfigWiFiLite.startConfig(configData)
        _stateFlow.emit(BleState.ConfigXing)
    }

    private suspend fun reConfig() {
        addLog01("reConfig...")
        // 清除
        _stateFlow.emit(BleState.Idle)
        startScan()
    }


    override fun onCleared() {
        super.onCleared()
        // Releases the master's resources when the ViewModel is cleared. Accessing the lazy
        // property here builds the master if no intent has used it yet.
        mBleConfigWiFiLite.clear()
        addLog01("配网结束...")
    }

    /**
     * A suspending entry point: each emit into the backing shared flows suspends until the eager
     * stateIn or shareIn collector takes the value.
     */
    override suspend fun handleIntent(intent: ActionIntent) {
        when (intent) {
            ActionIntent.StartScan -> startScan()
            is ActionIntent.Connect -> connect(intent.adsDevice)
            is ActionIntent.Config -> config(intent.configData)
            ActionIntent.StopScan -> {
                mBleConfigWiFiLite.stopScan()
                // Unlike ScanStatus.End, a user stop sets ScanEnd whatever the current state is.
                _stateFlow.emit(BleState.ScanEnd)
            }
            ActionIntent.ReConfig -> reConfig()
            is ActionIntent.SelectedDevice -> {
                // The state and the selected-device flow are updated one after the other. A
                // collector of stateFlow may therefore see SelectedDevice before
                // selectedDeviceFlow holds the new device.
                _stateFlow.emit(BleState.SelectedDevice(intent.adsDevice))
                _selectedDeviceFlow.emit(intent.adsDevice)
            }

        }
    }
}
