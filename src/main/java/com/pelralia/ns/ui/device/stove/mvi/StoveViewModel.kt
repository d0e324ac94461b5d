/*
 * A deprecated MVI view model for one stove device screen: it turns UI intents into MQTT property
 * writes, data reloads, timing and go-out settings and OTA checks, and reports each step on shared
 * effect flows. Device data comes from a CurrentStoveDeviceX kept in the companion object, so
 * initCurrentDevice must run before the view model is built, because several properties read
 * currentStoveDeviceX at construction. After a 200 ms delay every device emission goes to
 * StoveInitCollector, which derives an offline, error, tip or normal state and seeds the left and
 * right temperature flows. Writes run through doSet or doSets, which share one AtomicBoolean so a
 * second write is dropped while one is running, and each successful publish is followed by a
 * reload through the TSL setter. Companion flags record whether an alert carried by a notification
 * may still be shown.
 */
package com.pelralia.ns.ui.device.stove.mvi

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.App
import com.pelralia.ns.TuoBangTimingTag
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.Online
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.isEmpty
import com.pelralia.ns.data.module.mqtt.manager.publishProperties
import com.pelralia.ns.data.module.mqtt.manager.publishProperty
import com.pelralia.ns.data.module.mqtt.tsl.kv.TuoBangStoveTslSetter
import com.pelralia.ns.data.module.mqtt.tsl.kv.validateBaoYang
import com.pelralia.ns.data.module.wifi.WifiHelper
import com.pelralia.ns.data.parseException
import com.pelralia.ns.data.repository.ota.OTAManager
import com.pelralia.ns.isOk
import com.pelralia.ns.ui.device.stove.data.AlertType
import com.pelralia.ns.ui.device.stove.data.GoOutData
import com.pelralia.ns.ui.device.stove.data.HeatingMode
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.Timing
import com.pelralia.ns.ui.device.stove.data.TimingUIMode
import com.pelralia.ns.ui.device.stove.data.getOutModeTime
import com.pelralia.ns.ui.device.stove.data.getVersionExt
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.data.tslSetter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.*
import com.pelralia.ns.ui.device.stove.data.WrapperData
import kotlinx.coroutines.flow.FlowCollector
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.ota.checkUpdateExt

@Deprecated("见StoveActivity", replaceWith = ReplaceWith("StoveAdvanceViewModel"))
class StoveViewModel : IntentViewModel<StoveContract.Intent>() {

    /**
     * Companion state is shared by every instance and outlives each view model, so onCleared and
     * initCurrentDevice are what reset it between screens.
     */
    companion object {

        const val TAG = "StoveViewModel"
        private const val TAG_logNotify: String = "logNotify"

        /**
         * Reading currentStoveDeviceX before initCurrentDevice has run throws
         * UninitializedPropertyAccessException, since this lateinit field has no default.
         */
        private lateinit var mCurrentStoveDevice: CurrentStoveDeviceX

        val currentStoveDeviceX: CurrentStoveDeviceX
            get() = mCurrentStoveDevice

        /**
         * An existing holder is cleared before being replaced with a new one, so state from a
         * previous device does not carry into the next; the StoveDevice's inner device is passed
         * through tryInitializer and the result becomes the current device.
         */
        fun initCurrentDevice(device: StoveDevice) {
            if (this::mCurrentStoveDevice.isInitialized) {
                mCurrentStoveDevice.clear()
            }
            initCurrentStoveDeviceX()
            val d = mCurrentStoveDevice.tryInitializer(device.device)
            mCurrentStoveDevice.setCurrentDevice(d, ">>>> tryInitializer")
        }

        private fun initCurrentStoveDeviceX() {
            mCurrentStoveDevice = CurrentStoveDeviceX()
        }

        /**
         * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
         */
        private const val HOUR = 60 * 60 * 1000L

        //提醒弹窗间隔1小时
        const val ALERT_POP_INTERVAL_ = HOUR
        /**
         * 24 * 3,600,000 = 86,400,000 ms, one day.
         */
        const val ALERT_POP_INTERVAL_For_ERROR = 24 * HOUR

        /**
         * Debounce window in milliseconds for the left and right temperature flows.
         */
        const val DEBOUNCE = 500L

        /**
         * With 0 the temperature intents add no wait before sending; a larger value would let a
         * newer temperature intent cancel the pending one before it publishes.
         */
        const val SET_DELAY = 0L

        /**
         * 使用它来配合 isNotifyHasAlert
         * 是否从通知拉起了弹窗
         */
        var hasAlertFromNotify = false

        /**
         * 使用它来配合 hasAlertFromNotify
         * 是否由通知消息带来告警
         */
        var isNotifyHasAlert = false

        /**
         * 改变弹窗标记
         */
        @JvmStatic
        fun updateHasAlertFromNotifyTrue() {
            LogUtil.i(TAG_logNotify, "updateHasAlertFromNotifyTrue")
            // Marks the notification alert as shown, which makes canAlertFromNotifyMessage return
            // false until the next updateFromNotifyMessage.
            updateHasAlertFromNotify(true)
        }

        private fun updateHasAlertFromNotify(has: Boolean) {
            this.hasAlertFromNotify = has
        }

        @JvmStatic
        fun updateFromNotifyMessage(from: Boolean) {
            LogUtil.i(TAG_logNotify, "updateFromNotifyMessage:$from")
            isNotifyHasAlert = from
            updateHasAlertFromNotify(false)
        }

        /**
         * True only while a notification brought an alert and its popup has not been shown: after
         * updateFromNotifyMessage(true) it is true, after updateHasAlertFromNotifyTrue it is
         * false.
         */
        @JvmStatic
        fun canAlertFromNotifyMessage(): Boolean {
            return isNotifyHasAlert && !hasAlertFromNotify
        }

        @JvmStatic
        fun clearFlag() {
            LogUtil.i(TAG_logNotify, "clearFlag")
            isNotifyHasAlert = false
            hasAlertFromNotify = false
        }
    }

    /**
     * One job is shared by the left and right temperature intents, so a new intent of either side
     * cancels whichever send is still pending.
     */
    private var changedTempJob: Job? = null

    /**
     * No replay and no buffer: with no collector an emitted effect is lost, and with collectors
     * emit suspends until each has received it.
     */
    private val sEffect = MutableSharedFlow<StoveContract.Effect>()
    val effect = sEffect.asSharedFlow()

    /**
     * Consecutive alert effects are collapsed when their alertType matches, using
     * AlertTypeComparator.
     */
    private val sAlertEffect =
        MutableSharedFlow<StoveContract.Effect.AlertEffect>()
    private val alertEffect = sAlertEffect.asSharedFlow()
        .distinctUntilChanged(alertEffectEquivalence())

    /**
     * Emitted by DoSetAlertAction and DoSetsAlertAction when the TSL setter reports failure after
     * a publish succeeded.
     */
    private val _alertTimeoutEffect = MutableSharedFlow<Unit>()
    val alertTimeoutEffect = _alertTimeoutEffect.asSharedFlow()

    private val sAlertState =
        MutableStateFlow(StoveContract.Effect.AlertEffect(AlertType.Normal))
    private val alertState = sAlertState.asStateFlow()

    // 离线、故障、保养
    val deviceFlow = currentStoveDeviceX.currentStoveDeviceFlow

    /**
     * Refers to the same flow object as deviceFlow and deviceTempFlow.
     */
    val deviceFirstFlow = currentStoveDeviceX.currentStoveDeviceFlow

    // 左右温度
    val deviceTempFlow = currentStoveDeviceX.currentStoveDeviceFlow

    private var mRefreshTempFirst = true
    /**
     * Returns 0 on the first call and clears the flag, then 500 ms on every later call.
     */
    private fun tryGetDebounce(): Long {
        return if (mRefreshTempFirst) {
            mRefreshTempFirst = false
            0L
        } else {
            DEBOUNCE
        }
    }

    /**
     * Starts as true and is overwritten in init with the real network availability.
     */
    private val _netWorkFlow = MutableStateFlow(true)
    val netWorkFlow: StateFlow<Boolean>
        get() = _netWorkFlow

    /**
     * Reads the current availability once, then follows the network channel for the view model's
     * lifetime; a failure in isOk is logged and does not end collection.
     */
    init {
        _netWorkFlow.value = WifiHelper.isNetworkAvailable(App.CONTEXT)
        WifiHelper.netWorkChannel.receiveAsFlow().onEach {
            try {
                _netWorkFlow.value = it.isOk()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }.launchIn(viewModelScope)
    }

    private val mRightTempFlow = MutableStateFlow(0)

    /**
     * Debounced by 500 ms, then de-duplicated: if 45 and then 46 are written within 500 ms, only
     * 46 reaches collectors; it is shared eagerly and starts at 0.
     */
    val rightTempFlow = mRightTempFlow.debounce(DEBOUNCE).distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    private val mLeftTempFlow = MutableStateFlow(0)

    val leftTempFlow = mLeftTempFlow.debounce(DEBOUNCE).distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    private fun doInitMqtt() {
        currentStoveDeviceX.initMqtt()
    }

    /**
     * Reruns the analysis on the latest device data and does nothing if there is none.
     */
    fun refreshAnalysisDeviceState() {
        val d: StoveDevice = deviceFlow.value.data ?: return
        analysisDeviceState(d, "StoveViewModel::refreshAnalysisDeviceState")
    }

    private fun onAnalysisDeviceStateChanged(state: DeviceAnalysisState) {
        _analysisDeviceStateFlow.value = state
    }

    /**
     * Checks run in a fixed order and the first match wins: an empty device leaves the state
     * unchanged, offline beats any error, an error code beats all tips, and among tips maintenance
     * beats water refill, which beats frost protection.
     */
    private fun analysisDeviceState(d: StoveDevice, tag: String) {
        LogUtil.i("analysisDeviceState <<<<<<<<<<<<<<<<<<<<<开始@$tag", TAG)
        if (d.device.isEmpty()) return
        val dd = d.device
        val deviceTsl = d.tslGetter()
        LogUtil.i("     analysisDeviceState 检查在离线online:${dd.onLine}", TAG)
        // Offline returns at once, so error code and tips are not read for an offline device.
        if (dd.onLine == Online.Off) {
            onAnalysisDeviceStateChanged(DeviceAnalysisState.OfflineState)
            return
        }
        // 设备故障
        //  errorCode <= 0 正常
        val errorCode = deviceTsl.tryGetErrorCode()
        LogUtil.i("     analysisDeviceState 检查故障errorCode:$errorCode", TAG)
        // Only positive codes count as faults; 0 and negative values fall through to the tip
        // checks.
        if (errorCode > 0) {
            LogUtil.e("         analysisDeviceState 检查故障errorCode:$errorCode 需要提示", TAG)
            val maintenance = deviceTsl.tryGetMaintenancePush()
            // Reported as a BaoYang error only when the device flags maintenance as an error and
            // validateBaoYang accepts this code; any other positive code becomes Error.Other.
            if (deviceTsl.tryGetMaintenanceIsError() && validateBaoYang(errorCode)) {
                onAnalysisDeviceStateChanged(
                    DeviceAnalysisState.Error.BaoYang(
                        dd.deviceId,
                        "$errorCode",
                        "保养故障",
                        maintenance
                    )
                )
            } else {
                onAnalysisDeviceStateChanged(
                    DeviceAnalysisState.Error.Other(
                        dd.deviceId,
                        "$errorCode",
                        "其他故障"
                    )
                )
            }
            return
        }
        val pressure = deviceTsl.tryGetPressure()
        val workingStatus = deviceTsl.tryGetWorkingStatus()
        LogUtil.i("     analysisDeviceState 检查提示pressure:$pressure,workStatus:$workingStatus", TAG)

        // 防冻检查
        val fangDong = deviceTsl.tryCheckFangDong()
        // 补水提醒
        val bushui = deviceTsl.tryCheckBuShui()
        LogUtil.i("     analysisDeviceState bushui=$bushui ,fangDong =$fangDong", TAG)
        // 保养提醒
        val showMaintenance = deviceTsl.tryGetMaintenanceCheckValueForNormal()
        // Example: with no maintenance reminder, bushui true and fangDong true, the state becomes
        // BuSHui because it is checked first.
        when {
            showMaintenance -> onAnalysisDeviceStateChanged(
                DeviceAnalysisState.Tips.NormalBaoYang(
                    dd.deviceId,
                    "0",
                    "保养",
                    deviceTsl.tryGetMaintenance()
                )
            )
            bushui -> onAnalysisDeviceStateChanged(
                DeviceAnalysisState.Tips.BuSHui(
                    dd.deviceId,
                    "1",
                    "补水"
                )
            )
            fangDong -> onAnalysisDeviceStateChanged(
                DeviceAnalysisState.Tips.FangDong(
                    dd.deviceId,
                    "2",
                    "防冻"
                )
            )
            else -> {
                onAnalysisDeviceStateChanged(DeviceAnalysisState.Normal)
            }
        }

    }

    /**
     * Each state carries a fixed priority: OfflineState 16, Error 8, Tips 4, ShutDown 2, Normal 0,
     * NAN -1.
     */
    sealed class DeviceAnalysisState(val priority: Int) {

        @Deprecated("")
        object ShutDown : DeviceAnalysisState(2)

        /**
         * code holds the error code as a decimal string, for example errorCode 12 gives "12".
         */
        sealed class Error(
            val deviceId: String,
            val code: String,
            val msg: String
        ) : DeviceAnalysisState(8) {

            class BaoYang(deviceId: String, code: String, msg: String, val maintenance: Int) :
                DeviceAnalysisState.Error(deviceId, code, msg)

            class Other(deviceId: String, code: String, msg: String) :
                DeviceAnalysisState.Error(deviceId, code, msg)
        }

        /**
         * Tip codes are fixed by analysisDeviceState: "0" maintenance, "1" water refill, "2" frost
         * protection.
         */
        sealed class Tips(
            val deviceId: String,
            val code: String,
            val msg: String
        ) : DeviceAnalysisState(4) {

            // 保养的提醒值
            class NormalBaoYang(deviceId: String, code: String, msg: String, val value: Int) :
                DeviceAnalysisState.Tips(deviceId, code, msg)

            class FangDong(deviceId: String, code: String, msg: String) :
                DeviceAnalysisState.Tips(deviceId, code, msg)

            class BuSHui(deviceId: String, code: String, msg: String) :
                DeviceAnalysisState.Tips(deviceId, code, msg)
        }

        object Normal : DeviceAnalysisState(0)
        object OfflineState : DeviceAnalysisState(16)
        /**
         * Initial value held until the first analysis runs.
         */
        object NAN : DeviceAnalysisState(-1)
    }

    private val _analysisDeviceStateFlow =
        MutableStateFlow<DeviceAnalysisState>(DeviceAnalysisState.NAN)
    val analysisDeviceStateFlow = _analysisDeviceStateFlow.asStateFlow()

    // 设置
    private val mSetting = AtomicBoolean(false)

    /**
     * The 200 ms delay postpones the first collection; the collection then runs until
     * viewModelScope is cancelled in onCleared.
     */
    init {
        viewModelScope.launch {
            delay(200)
            currentStoveDeviceX.currentStoveDeviceFlow.onEach(onDeviceEach())
                .onCompletion(onDeviceCompletion()).collect(deviceCollector(this@StoveViewModel))
        }
    }

    /**
     * Built on first use, which is the first OTA check.
     */
    private val otaManager: OTAManager by lazy {
        createOtaManager()
    }

    /**
     * Throws unless the error code is exactly 0, so missing data, a null code or any nonzero
     * value, negative ones included, blocks the write; the caller's catch turns the message into a
     * Set.Fail effect.
     */
    private fun checkError() {
        val d: StoveDevice? = deviceFlow.value.data
        val errorCode = d?.let { it.tslGetter() }?.tryGetErrorCode()
        if (errorCode == null || errorCode != 0) {
            throw IllegalStateException("设备有故障，请勿操作。")
        }
    }

    /**
     * A call made while another write is running returns silently. Otherwise the order is Start,
     * publish, Success or Fail, then Complete; the finally block always emits Complete and clears
     * the flag, even when checkError throws. If there is no current device, Start is followed only
     * by Complete.
     */
    private fun doSet(value: PropertyValue) {
        CurrentStoveDeviceX.si(">>>doSet : ${value as? IntProperty}")
        if (mSetting.get()) return
        viewModelScope.launch {
            try {
                mSetting.set(true)
                checkError()
                sEffect.emit(StoveContract.Effect.Set.Start(listOf(value)))
                currentStoveDeviceX.currentStoveDevice?.let { sd: StoveDevice ->
                    val d = sd.device
                    val mqttManager = currentStoveDeviceX.mqttManager
                    val flag = mqttManager.publishProperty(d, value)
                    if (flag) {
                        CurrentStoveDeviceX.si("doSet----设置成功！延迟2000ms请求数据 $flag")
                        val tslSetter = sd.tslSetter()
                        // A successful publish hands the reload (doLoadData) and the timeout alert
                        // to the TSL setter; Success is emitted right after that hand-off, without
                        // waiting for the reload.
                        tslSetter.doSetSuccessThenReload(
                            sd,
                            doSetReloadCallback(this@StoveViewModel),
                            arrayOf(value),
                            coroutineScope = viewModelScope
                        ) { doSetFailCallback(this@StoveViewModel).invoke() }
                        sEffect.emit(StoveContract.Effect.Set.Success("", listOf(value)))
                    } else {
                        sEffect.emit(StoveContract.Effect.Set.Fail("设置失败"))
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(StoveContract.Effect.Set.Fail(parseException(e)))
            } finally {
                sEffect.emit(StoveContract.Effect.Set.Complete)
                CurrentStoveDeviceX.si("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<set_over")
                mSetting.set(false)
            }
        }
    }

    /**
     * Same protocol as doSet, but the device is checked before Start, so with no current device
     * only Complete is emitted.
     */
    private fun doSets(vararg properties: PropertyValue) {
        CurrentStoveDeviceX.si("${mSetting.get()}>>>doSets : ${properties}")
        if (mSetting.get()) return
        viewModelScope.launch {
            try {
                mSetting.set(true)
                checkError()
                val sd: StoveDevice =
                    currentStoveDeviceX.currentStoveDevice ?: return@launch
                val d = sd.device
                sEffect.emit(StoveContract.Effect.Set.Start(properties.toList()))
                val mqttManager = currentStoveDeviceX.mqttManager
                val flag = mqttManager.publishProperties(d, *properties)
                if (flag) {
                    CurrentStoveDeviceX.si("doSet----设置成功！延迟2000ms请求数据 $flag")
                    val tslSetter = sd.tslSetter()
                    tslSetter.doSetSuccessThenReload(
                        sd,
                        doSetsReloadCallback(this@StoveViewModel),
                        arrayOf(*properties),
                        coroutineScope = viewModelScope
                    ) { doSetsFailCallback(this@StoveViewModel).invoke() }
                    sEffect.emit(StoveContract.Effect.Set.Success("", properties.toList()))
                } else {
                    sEffect.emit(StoveContract.Effect.Set.Fail("设置失败"))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(StoveContract.Effect.Set.Fail(parseException(e)))
            } finally {
                sEffect.emit(StoveContract.Effect.Set.Complete)
                CurrentStoveDeviceX.si("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<set_over")
                mSetting.set(false)
            }
        }
    }

    /**
     * Load.Start carries a copy of the device with an empty property map; loading runs on the IO
     * dispatcher, and every call in this class uses the default first = true.
     */
    private fun doLoadData(first: Boolean = true) {
        CurrentStoveDeviceX.si(">>>doLoadData ")
        viewModelScope.launch {
            try {
                currentStoveDeviceX.currentStoveDevice?.let { d ->
                    d.device?.let { md ->
                        val deviceOrigin = StoveDevice(md, linkedMapOf())
                        sEffect.emit(StoveContract.Effect.Load.Start(deviceOrigin))
                        withContext(Dispatchers.IO) {
                            loadStoveDevice(md, first)
                        }
                        sEffect.emit(StoveContract.Effect.Load.Success(""))
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(StoveContract.Effect.Load.Fail(parseException(e)))
            } finally {
                sEffect.emit(StoveContract.Effect.Load.Complete)
            }
        }
    }

    private val _otaEffect = MutableSharedFlow<StoveOtaContract.Effect>()
    val otaEffect = _otaEffect.asSharedFlow()


    /**
     * Null until the first OTA check finishes.
     */
    private val _otaState = MutableStateFlow<StoveOtaContract.State.UpgradeState?>(null)
    val otaState = _otaState.asStateFlow()


    /**
     * The setter turns the timing mode into property values and sends them through doSets, or
     * emits its own failure effect; an exception thrown here becomes Set.Fail.
     */
    private suspend fun doSetTiming(modeTime: TimingUIMode, timingDelete: Timing?) {
        try {
            val sd = deviceFlow.value.data ?: return
            sd.tslSetter().doSetTiming(
                sd,
                mode = modeTime,
                timingDelete = timingDelete,
                { sets -> doSets(*sets) },
                { fail -> sEffect.emit(fail) }
            )
        } catch (e: Throwable) {
            TuoBangTimingTag.add("_timing_", "预约设置 处理失败：$e")
            sEffect.emit(StoveContract.Effect.Set.Fail(parseException(e)))
        }
    }

    /**
     * The data check is outside the try, so no device means no effect at all.
     */
    private suspend fun doSetGoOut(data: GoOutData) {
        val sd = deviceFlow.value.data ?: return
        try {
            sd.tslSetter().doSetGoOut(
                sd,
                data,
                { sets -> doSets(*sets) },
                { fail -> sEffect.emit(fail) }
            )
        } catch (e: Throwable) {
            TuoBangTimingTag.add("_timing_", "外出设置 处理失败：$e")
            sEffect.emit(StoveContract.Effect.Set.Fail(parseException(e)))
        }
    }

    /**
     * Work runs in a separate coroutine, so handleIntent returns at once. In GoOut or
     * YuYueAndGoOut mode the values come from the device; otherwise the duration comes from the
     * stored setting, and a missing or non-positive value falls back to 8, giving GoOutData(0, 8).
     */
    private suspend fun doGetGoOut() {
        viewModelScope.launch {
            val sd = deviceFlow.value.data ?: return@launch
            val heatingMode = sd.tslGetter().tryGetStovePropertyHeatingMode()
            val outModeOn = (heatingMode == HeatingMode.GoOut.mode.toInt()
                    || heatingMode == HeatingMode.YuYueAndGoOut.mode.toInt())

            try {
                sEffect.emit(StoveContract.Effect.LoadGoOutModeEffect.Start)
                // 如果是外出模式
                val goOutData = if (outModeOn) {
                    sd.tslGetter().tryGetGoOut()
                } else {
                    // 如果不是外出模式，从设置里读入外出时长
                    val stoveSetting = try {
                        withContext(Dispatchers.IO) { loadGoOutSetting(sd) }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                    var time = stoveSetting?.let { getOutModeTime(setting = it) }
                    if (time == null || time <= 0) {
                        time = 8
                    }
                    GoOutData(0, time)
                }
                sEffect.emit(StoveContract.Effect.LoadGoOutModeEffect.Success(goOutData))
            } catch (e: Throwable) {
                e.printStackTrace()
                // On failure a Success is still emitted, with the mode flag from the device and
                // the default duration 8.
                val goOutData = GoOutData(if (outModeOn) 1 else 0, 8)
                sEffect.emit(StoveContract.Effect.LoadGoOutModeEffect.Success(goOutData))
            } finally {
                sEffect.emit(StoveContract.Effect.LoadGoOutModeEffect.Complete)
            }
        }
    }

    /**
     * The setter calls back with a property array and only its first element is written.
     */
    private suspend fun doCycle(value: Boolean) {
        val sd = deviceFlow.value.data ?: return
        val setter = sd.tslSetter()
        setter.doCycle(sd, value, { doSet(it[0]) }, { sEffect.emit(it) })
    }

    private suspend fun doSetHeatingMode(modeIn: HeatingMode) {
        val sd = deviceFlow.value.data ?: return
        val setter = sd.tslSetter()
        setter.doSetHeatingMode(sd, modeIn, { doSet(it[0]) }, { sEffect.emit(it) })
    }

    /**
     * OnUiModeChanged, CheckAlertFromMessage, Refresh and unlisted intents do nothing.
     */
    override suspend fun handleIntent(intent: StoveContract.Intent) {
        when (intent) {
            is StoveContract.Intent.StartInitMQtt -> {
                doInitMqtt()
            }
            is StoveContract.Intent.StartLoadData -> {
                doLoadData()
            }
            is StoveContract.Intent.StartSet.StartSetMode -> {
                // Without device data the intent is dropped by returning from handleIntent.
                val sd = deviceFlow.value.data ?: return
                val modeIn = intent.value
                val setter = sd.tslSetter()
                setter.doMode(sd, modeIn, { doSet(it[0]) },
                    { sEffect.emit(StoveContract.Effect.Set.Fail(it.message ?: "")) })
            }
            is StoveContract.Intent.StartSet.StartSetTempLeft -> {
                // Cancelling first means rapid temperature changes keep only the last send
                // pending.
                changedTempJob?.cancel()
                changedTempJob = viewModelScope.launch {
                    delay(SET_DELAY)
                    sendTempLeft(intent)
                }
            }
            is StoveContract.Intent.StartSet.StartSetTempRight -> {
                changedTempJob?.cancel()
                changedTempJob = viewModelScope.launch {
                    delay(SET_DELAY)
                    sendTempRight(intent)
                }
            }
            is StoveContract.Intent.StartSet.StartSetOpen -> {
                val sd = deviceFlow.value.data ?: return
                val open = intent.value
                val setter = sd.tslSetter()
                setter.doOpen(sd, open, { doSet(it[0]) },
                    { sEffect.emit(StoveContract.Effect.Set.Fail(it.message ?: "")) })
            }
            is StoveContract.Intent.Skip2SetTimingForM1 -> {
                // These branches only emit navigation effects and touch no device state.
                sEffect.emit(StoveContract.Effect.SetMode.Skip2SetM1(intent.time))
            }
            is StoveContract.Intent.Skip2SetTimingForM2 -> {
                sEffect.emit(StoveContract.Effect.SetMode.Skip2SetM2(intent.time))
            }
            is StoveContract.Intent.Skip2SetStoveMode -> {
                sEffect.emit(StoveContract.Effect.SetMode.StartSetStoveModeForWinterOrSummer(intent.mode))
            }
            is StoveContract.Intent.StartSetCycle -> {
                doCycle(intent.value)
            }
            is StoveContract.Intent.SetGoOutFromDialog -> {
                LogUtil.i("StartSelectedGoOutMode 1", "doSetGoOut")
                val goOutMode = intent.goOutMode
                doSetGoOut(goOutMode)
                TuoBangTimingTag.add("Timing", "外出设置 - " + "下拉弹窗" + intent.goOutMode)
            }
            is StoveContract.Intent.SetTimingFromSetting -> {
                TuoBangTimingTag.add(
                    "Timing",
                    "预约设置 - " + "页面返回" + intent.mode
                )
                doSetTiming(intent.mode, intent.timing)
            }
            is StoveContract.Intent.StartSetHeatingMode -> {
                doSetHeatingMode(intent.mode)
            }
            is StoveContract.Intent.SetTimingFromDialog -> {
                sEffect.emit(StoveContract.Effect.SetMode.Skip2SetGoOut)
            }
            is StoveContract.Intent.StartSelectedTimingMode -> {
                LogUtil.i("StartSelectedTimingMode", "zzzzzzzzz")
                // The timing currently on the device is passed on as the timing to delete.
                val timing = deviceFlow.value.data?.let { it.tslGetter()?.tryGetTiming() }
                TuoBangTimingTag.add("Timing", "预约设置 - " + "下拉弹窗" + intent.mode)
                doSetTiming(intent.mode, timing)
            }
            is StoveContract.Intent.OnUiModeChanged -> {
            }
            is StoveContract.Intent.SetGoOutFromSetting -> {
                LogUtil.i("StartSelectedGoOutMode 2", "doSetGoOut")
                TuoBangTimingTag.add(
                    "Timing",
                    "外出设置 - " + "页面返回" + intent.mode,
                )
                doSetGoOut(intent.mode)
            }

            is StoveContract.Intent.LoadGoOutTime -> {
                doGetGoOut()
            }
            is StoveContract.Intent.CheckAlertFromMessage -> {
            }
            is StoveContract.Intent.Refresh -> {
            }

            is StoveContract.Intent.LoadOta -> {
                doCheckOta()
            }
            else -> {}
        }
    }

    /**
     * The cast holds because only the StartSetTempLeft branch calls this.
     */
    private suspend fun sendTempLeft(intent: StoveContract.Intent) {
        val sd = deviceFlow.value.data ?: return
        val mqttSetter = sd.tslSetter()
        mqttSetter.doTempLeft(
            sd,
            (intent as StoveContract.Intent.StartSet.StartSetTempLeft).value,
            tempLeftSetCallback(this@StoveViewModel),
            tempLeftFailCallback(this@StoveViewModel)
        )
    }

    private suspend fun sendTempRight(intent: StoveContract.Intent) {
        val sd = deviceFlow.value.data ?: return
        val mqttSetter = sd.tslSetter()
        mqttSetter.doTempRight(
            sd,
            (intent as StoveContract.Intent.StartSet.StartSetTempRight).value,
            tempRightSetCallback(this@StoveViewModel),
            tempRightFailCallback(this@StoveViewModel)
        )
    }

    /**
     * Clears the shared CurrentStoveDeviceX, so a later reader sees the cleared holder until
     * initCurrentDevice runs again; also resets the write guard and notification flags and cancels
     * the setter's timeout job.
     */
    override fun onCleared() {
        super.onCleared()
        CurrentStoveDeviceX.se("-------onCleared-------")
        currentStoveDeviceX.clear()

        mSetting.set(false)
        isNotifyHasAlert = false
        hasAlertFromNotify = false

        clearFlag()
        TuoBangStoveTslSetter.cancelSetTimeoutJob()
    }

    /**
     * version stays empty if getVersionExt gives null. Any failure is reported as Success with
     * OtaData.Latest rather than as an error, and Complete is emitted in every case.
     */
    private fun doCheckOta() {
        viewModelScope.launch {
            var version = ""
            try {
                StoveOtaViewModel.loggerCheck("doCheckOta...")
                deviceFlow.value.data?.let { sd ->
                    val d = sd.device
                    version = getVersionExt(sd) ?: ""
                    _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Start)
                    delay(200)
                    val result = withContext(Dispatchers.IO) { checkOtaResult(d, version) }
                    _otaState.value = StoveOtaContract.State.UpgradeState(result)
                    _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Success(result))
                }

            } catch (e: Throwable) {
                e.printStackTrace()
                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Success(OtaData.Latest(version)))
            } finally {
                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Complete)
            }
        }
    }

    // ------
    // Callbacks handed to the flows and to the TSL setter; they are built from the classes below.
    // ------
    private fun alertEffectEquivalence(): (StoveContract.Effect.AlertEffect, StoveContract.Effect.AlertEffect) -> Boolean =
        AlertTypeComparator

    /**
     * Passed to onEach for every device emission before the collector sees it.
     */
    private fun onDeviceEach(): suspend (WrapperData<StoveDevice?>) -> Unit = { ignoreInitData(it) }

    /**
     * Runs when the device flow completes or fails, receiving the cause or null.
     */
    private fun onDeviceCompletion(): suspend FlowCollector<WrapperData<StoveDevice?>>.(Throwable?) -> Unit =
        { ignoreInitError(it) }

    /**
     * The collector that analyses state and seeds temperatures for each emission.
     */
    private fun deviceCollector(viewModel: StoveViewModel): FlowCollector<WrapperData<StoveDevice?>> =
        StoveInitCollector(viewModel)

    private fun createOtaManager(): OTAManager = OtaManagerInitializer()

    /**
     * After a single write succeeds, the data is reloaded through doLoadData.
     */
    private fun doSetReloadCallback(viewModel: StoveViewModel): () -> Unit = { viewModel.reloadStoveData() }

    private fun doSetFailCallback(viewModel: StoveViewModel): () -> Unit = DoSetAlertAction(viewModel)

    private fun doSetsReloadCallback(viewModel: StoveViewModel): () -> Unit = DoSetsLoadDataAction(viewModel)

    private fun doSetsFailCallback(viewModel: StoveViewModel): () -> Unit = DoSetsAlertAction(viewModel)

    /**
     * Left temperature values reach the device through doSet, so they share its write guard.
     */
    private fun tempLeftSetCallback(viewModel: StoveViewModel): (Array<PropertyValue>) -> Unit = SetPropertyAction(viewModel)

    /**
     * Setter failures for the left temperature are emitted on the main effect flow.
     */
    private fun tempLeftFailCallback(viewModel: StoveViewModel): suspend (StoveContract.Effect.Set.Fail) -> Unit =
        { FailEffectEmitter(viewModel)(it) }

    private fun tempRightSetCallback(viewModel: StoveViewModel): (Array<PropertyValue>) -> Unit = SetPropertyAltAction(viewModel)

    private fun tempRightFailCallback(viewModel: StoveViewModel): suspend (StoveContract.Effect.Set.Fail) -> Unit =
        { FailEffectRelay(viewModel)(it) }

    /**
     * Only the first element is written; an empty array throws ArrayIndexOutOfBoundsException.
     */
    class SetPropertyAction(private val viewModel: StoveViewModel) :
        (Array<PropertyValue>) -> Unit {

        override fun invoke(it: Array<PropertyValue>) {
            viewModel.doSet(it[0])
        }
    }

    /**
     * Behaves the same as SetPropertyAction and is used for the right temperature.
     */
    class SetPropertyAltAction(private val viewModel: StoveViewModel) :
        (Array<PropertyValue>) -> Unit {

        override fun invoke(it: Array<PropertyValue>) {
            viewModel.doSet(it[0])
        }
    }

    /**
     * Forwards a setter failure to the view model's effect flow, suspending until collectors
     * receive it.
     */
    class FailEffectEmitter(private val viewModel: StoveViewModel) {

        suspend operator fun invoke(fail: StoveContract.Effect.Set.Fail) {
            viewModel.sEffect.emit(fail)
        }
    }

    /**
     * Same forwarding as FailEffectEmitter, used for the right temperature.
     */
    class FailEffectRelay(private val viewModel: StoveViewModel) {

        suspend operator fun invoke(fail: StoveContract.Effect.Set.Fail) {
            viewModel.sEffect.emit(fail)
        }
    }

    /**
     * invoke is not suspending, so the emit runs in a new coroutine in viewModelScope.
     */
    class DoSetAlertAction(private val viewModel: StoveViewModel) : () -> Unit {

        override fun invoke() {
            viewModel.viewModelScope.launch {
                viewModel._alertTimeoutEffect.emit(Unit)
            }
        }
    }

    class DoSetsAlertAction(private val viewModel: StoveViewModel) : () -> Unit {

        override fun invoke() {
            viewModel.viewModelScope.launch {
                viewModel._alertTimeoutEffect.emit(Unit)
            }
        }
    }

    /**
     * Reloads data after a multi-property write succeeds.
     */
    class DoSetsLoadDataAction(private val viewModel: StoveViewModel) : () -> Unit {

        override fun invoke() {
            viewModel.doLoadData()
        }
    }

    /**
     * Null data skips everything; otherwise the state is analysed first, then the left flow gets
     * the current heating temperature and the right flow gets the water outlet temperature, each
     * only when the getter returns a value.
     */
    internal class StoveInitCollector(
        private val viewModel: StoveViewModel
    ) : FlowCollector<WrapperData<StoveDevice?>> {

        override suspend fun emit(value: WrapperData<StoveDevice?>) {
            value.data?.let {
                viewModel.analysisDeviceState(it, "StoveViewModel::init")
            }
            // 左侧屏的温度初始化
            value.data?.tslGetter()?.tryGetCurrentHeatingTemperature()?.let { phase1Temp ->
                viewModel.mLeftTempFlow.value = phase1Temp
            }
            // 右侧屏的温度初始化
            value.data?.tslGetter()?.tryGetWaterOutTemperature()?.let { personalSettingTemp ->
                viewModel.mRightTempFlow.value = personalSettingTemp
            }
        }

    }

    /**
     * Used as the reload step after a single-property write.
     */
    private inline fun StoveViewModel.reloadStoveData() {
        doLoadData()
    }
    /**
     * A null result or result == false both count as up to date; only result == true yields
     * Upgrade with the details.
     */
    private suspend inline fun StoveViewModel.checkOtaResult(device: Device, version: String): OtaData {
        val otaDetail = this.otaManager.checkUpdateExt(device, version)
        return if (otaDetail == null) {
            OtaData.Latest(version)
        } else if (otaDetail.result) {
            OtaData.Upgrade(version, otaDetail)
        } else {
            // 没有升级，当做最新版本处理
            OtaData.Latest(version)
        }
    }
}

/**
 * Two alerts count as equal when their alertType matches, whatever their other fields hold.
 */
private object AlertTypeComparator : Function2<StoveContract.Effect.AlertEffect, StoveContract.Effect.AlertEffect, Boolean> {
    override fun invoke(p1: StoveContract.Effect.AlertEffect, p2: StoveContract.Effect.AlertEffect): Boolean {
        return p1.alertType == p2.alertType
    }
}
