/*
 * Drives a stove's advanced control screen from the shared current-device state in
 * StoveViewModel.currentStoveDeviceX. deviceFlow mirrors that state eagerly and runs the alert
 * analysis on each emission; the per-widget flows map it into pairs or triples of UI status and
 * values read through tslGetter, and are deduplicated. handleIntent routes user actions to
 * tslSetter helpers, whose callbacks reach doSet or doSets; these publish over MQTT behind the
 * mSetting lock and report Start, Success or Fail, then Complete, on sEffect. Loading, OTA checks
 * and go-out loading run in viewModelScope and report through their own effect flows, while
 * onCleared resets the shared static state.
 */
package com.pelralia.ns.ui.device.stove.mvi

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.TuoBangTimingTag
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.DeviceOperationException
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.Online
import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.isE1
import com.pelralia.ns.data.model.isEmpty
import com.pelralia.ns.data.model.isG1
import com.pelralia.ns.data.module.mqtt.manager.publishProperties
import com.pelralia.ns.data.module.mqtt.manager.publishProperty
import com.pelralia.ns.data.module.mqtt.tsl.kv.TuoBangStoveTslSetter
import com.pelralia.ns.data.module.mqtt.tsl.kv.validateBaoYang
import com.pelralia.ns.data.module.wifi.WifiHelper
import com.pelralia.ns.data.repository.ota.OTAManager
import com.pelralia.ns.data.repository.ota.OTASourceImpl
import com.pelralia.ns.data.parseException
import com.pelralia.ns.isOk
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.StoveActivity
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
import com.pelralia.ns.ui.device.stove.mvi.StoveContract.Effect
import com.pelralia.ns.ui.device.stove.mvi.StoveContract.Intent
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel.DeviceAnalysisState
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.*
import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.isCycle
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.tsl.TslMap
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.repository.ProductRepositoryX
import com.pelralia.ns.data.usecase.device.DeviceDetailUseCase
import com.pelralia.ns.ui.device.stove.data.StoveSetting
import com.pelralia.ns.data.repository.ota.checkUpdateExt

@OptIn(
   FlowPreview::class,
   ExperimentalCoroutinesApi::class
)
/**
 * Holds no device of its own. Every read goes either through deviceFlow.value or directly through
 * StoveViewModel.currentStoveDeviceX, so two instances would share the same current device.
 */
class StoveAdvanceViewModel : IntentViewModel<Intent>() {

    /**
     * The pending debounced temperature send. Left and right temperature intents both cancel and
     * replace this one job, so only the last change within 500 ms is sent, and a right change also
     * drops a left change that is still pending.
     */
    private var changedTempJob: Job? = null

    /**
     * Null until the first OnUiModeChanged intent, which is the only place that writes it.
     */
    private val mutableCurrentSelectedUiMode: MutableStateFlow<StoveActivity.UiMode?> = MutableStateFlow(null)
    val currentSelectedUiMode = mutableCurrentSelectedUiMode.asStateFlow()

    //检查设备的状态（维护，防冻，补水)
    private val _analysisDeviceStateFlow = MutableStateFlow<DeviceAnalysisState>(DeviceAnalysisState.NAN)
    /**
     * Starts as NAN and is written only through onAnalysisDeviceStateChanged, so it keeps its last
     * value whenever an analysis returns early.
     */
    val analysisDeviceStateFlow = _analysisDeviceStateFlow.asStateFlow()

    /**
     * No replay and no extra buffer: an effect emitted while nothing collects is dropped. With
     * collectors, emit suspends until each has taken the value, which is why the emitting branches
     * of handleIntent can suspend.
     */
    internal val sEffect = MutableSharedFlow<Effect>()
    val effect = sEffect.asSharedFlow()


    //<editor-fold desc="ota">
    internal val otaManager by lazy {
        // Created on first access, which in this code happens in checkOtaResult. The tag passed is
        // this class's simple name.
        OTAManager(
            // TuoBangOtaViewModelImpl exists nowhere; OTASourceImpl is the only OTASource.
            OTASourceImpl(),
            this::class.java.simpleName
        )
    }

    //ota
    private val _otaEffect = MutableSharedFlow<StoveOtaContract.Effect>()
    /**
     * One-shot OTA check events: Start, then Success, then Complete. Complete is emitted even when
     * the check returns early.
     */
    val otaEffect = _otaEffect.asSharedFlow()
    /**
     * Null until a check succeeds. A failed check leaves the earlier value in place.
     */
    private val _otaState = MutableStateFlow<StoveOtaContract.State.UpgradeState?>(null)
    val otaState = _otaState.asStateFlow()

    //</editor-fold>

    //<editor-fold desc="弹窗 alert">
    private val sAlertEffect = MutableSharedFlow<Effect.AlertEffect>()
    private val alertEffect =
        sAlertEffect.asSharedFlow().distinctUntilChanged { old, new -> old == new }
    private val sAlertState = MutableStateFlow(Effect.AlertEffect(AlertType.Normal))
    private val alertState = sAlertState.asStateFlow()
//</editor-fold>

    /**
     * 统一设备Flow
     */
    val deviceFlow = StoveViewModel.currentStoveDeviceX.currentStoveDeviceFlow.map {
        // each device state is analysed for its alerts as it comes (as SpecialMapCollector does)
        it.data?.also { d -> analysisDeviceState(d, "deviceFlow") }
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        null
    )

    // 欢迎标题
    val titleFlow = deviceFlow.map {
        // Emits null while there is no device. Because of distinctUntilChanged, the title only
        // re-emits when the UI status or the display name changes. Like the flows below, it is
        // WhileSubscribed, so mapping stops when no one collects.
        it?.let { d -> getUiStatus(d) to d.device.getDisplayName() }
    }.distinctUntilChanged().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        null
    )
    //模式
    val modeFlow = deviceFlow.map {
        // Pairs the UI status with the mode read from the device properties.
        it?.let { d -> getUiStatus(d) to d.tslGetter().tryGetMode() }
    }.distinctUntilChanged().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        null
    )

    //水压
    val shuiYaFlow = deviceFlow.map {
        // Pairs the UI status with the water pressure.
        it?.let { d -> getUiStatus(d) to d.tslGetter().tryGetPressure() }
    }.distinctUntilChanged().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        null
    )

    //工作状态
    val workStatusFlow = deviceFlow.map {
        // Carries the working status both as the raw value and as its text form, so the UI can
        // show one and branch on the other.
        it?.let { d -> getUiStatus(d) to d.tslGetter().let { g -> g.tryGetWorkingStatus() to g.tryGetWorkingStatusStr() } }
    }.distinctUntilChanged().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        null
    )


    // 温度刷新前的延迟
    private val delayForTemp: suspend () -> Unit = { delay(500L) }

    //采、暖
   @OptIn(FlowPreview::class)
   val caiNuanFlow = deviceFlow.mapLatest { device ->

        delayForTemp()

        // mapLatest together with the 500 ms delay means a device update that arrives inside the
        // delay cancels this computation. Only a state that has settled for 500 ms reaches the
        // temperature widget.
        device?.let {
            val getter = device.tslGetter()
            val current = getter.tryGetCurrentHeatingTemperature()
            val floor = getter.tryGetCurrentHeatingTemperatureFloor()
            val upper = getter.tryGetCurrentHeatingTemperatureUpper()
            val mode = getter.tryGetMode()
            val uiStatus = getUiStatus(device)
            LogUtil.i("VM:$current", "abc")
            // Layout is (uiStatus, (upper, floor, current), (device, mode)). Note that the upper
            // bound comes before the floor.
            Triple(uiStatus, Triple(upper, floor, current), device to mode)
        }
    }.distinctUntilChanged().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(), null
    )

    /**
     * Computes exactly the same triple as caiNuanFlow, including the 500 ms settling delay.
     */
    @Deprecated("todo 单独显示文字温度")
    val caiNuanTempFlow = deviceFlow.mapLatest { device ->

        delayForTemp()

        device?.let {
            val getter = device.tslGetter()
            val current = getter.tryGetCurrentHeatingTemperature()
            val floor = getter.tryGetCurrentHeatingTemperatureFloor()
            val upper = getter.tryGetCurrentHeatingTemperatureUpper()
            val mode = getter.tryGetMode()
            val uiStatus = getUiStatus(device)
            LogUtil.i("VM:$current", "abc")
            Triple(uiStatus, Triple(upper, floor, current), device to mode)
        }
    }.distinctUntilChanged().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(), null
    )

    /**
     * Same 500 ms settling as caiNuanFlow, for the water-out temperature. Emits uiStatus paired
     * with (upper, floor, waterOut).
     */
    val weiYuFlow = deviceFlow.mapLatest {
        delayForTemp()
        it?.let {
            val getter = it.tslGetter()
            val waterOut = getter.tryGetWaterOutTemperature()
            val floor = getter.tryGetWaterOutTemperatureFloor()
            val upper = getter.tryGetWaterOutTemperatureUpper()
            val uiStatus = getUiStatus(it)
            LogUtil.e("卫浴$waterOut", "mqtt_")
            uiStatus to Triple(upper, floor, waterOut)
        }
    }.distinctUntilChanged().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(), null
    )

    /**
     * A reduced form of weiYuFlow that carries only the current water-out temperature, with the
     * same delay.
     */
    @Deprecated("todo 单独显示文字温度")
    val weiYuTempFlow = deviceFlow.mapLatest {
        delayForTemp()
        it?.let {
            val waterOut = it.tslGetter().tryGetWaterOutTemperature()
            val uiStatus = getUiStatus(it)
            LogUtil.e("卫浴$waterOut", "mqtt_")
            uiStatus to waterOut
        }
    }.distinctUntilChanged().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(), null
    )

    //循环
    val actionCycleFlow = deviceFlow.map {
        // The pair carries the device and whether it supports the cycle; the third value is the
        // cycle switch (as StoveAdvanceCycleCollector builds it and refreshActionCycle reads it).
        it?.tslGetter()?.run {
            Triple(
                getUiStatus(it),
                it to tryGetCycleSupport(),
                tryGetCycle()
            )
        }
    }.distinctUntilChanged().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(), null
    )

    // The pair is isG1 to isE1, which refreshActionGoOut reads (as StoveAdvanceViewModelSpecialMap7Collector
    // builds it). Go-out counts as active in both GoOut and YuYueAndGoOut.
    val actionGoOutFlow = deviceFlow.map {
        it?.tslGetter()?.run {
            // Read once so that both mode comparisons below test the same value.
            val heatingMode = tryGetStovePropertyHeatingMode()
            Triple(
                getUiStatus(it),
                it.device.isG1() to it.device.isE1(),
                heatingMode == HeatingMode.GoOut.mode || heatingMode == HeatingMode.YuYueAndGoOut.mode
            )
        }
    }.distinctUntilChanged().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(), null
    )

    // Timing counts as active in both YuYue and YuYueAndGoOut; the third value is false for E1
    // (as StoveAdvanceViewModelSpecialMap8Collector builds it; refreshActionTiming and Skip2SetM1/M2 read the second).
    val actionTimingFlow = deviceFlow.map {
        it?.tslGetter()?.run {
            val heatingMode = tryGetStovePropertyHeatingMode()
            Triple(
                getUiStatus(it),
                heatingMode == HeatingMode.YuYue.mode || heatingMode == HeatingMode.YuYueAndGoOut.mode,
                !it.device.isE1()
            )
        }
    }.distinctUntilChanged().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(), null
    )

    /**
     * Power counts as on only when the power state is exactly 1. Any other value, such as 0 or 2,
     * maps to false.
     */
    val powerFlow = deviceFlow.map {
        it?.tslGetter()
            ?.run {
                getUiStatus(it) to (tryGetPowerState() == 1)
            }
    }.distinctUntilChanged().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(), null
    )

    /*
    故障0是没有故障
*/
    val errorFlow = deviceFlow.map {
        it?.tslGetter()
            ?.run {
                getUiStatus(it) to tryGetErrorCode()
            }
    }.distinctUntilChanged().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(), null
    )

    /**
     * Some branches launch into viewModelScope and return at once; the rest suspend the caller
     * until their effects are emitted. A missing device makes most setting branches return
     * silently, with no effect.
     */
    override suspend fun handleIntent(intent: Intent) {
        when (intent) {
            Intent.StartInitMQtt -> {
                viewModelScope.launch {
                    handleIntentInitMqtt()
                }
            }

            Intent.LoadGoOutTime -> {
                doGetGoOut()
            }

            Intent.CheckAlertFromMessage -> {
                // ignore
            }

            Intent.SetTimingFromDialog -> {
                // 拦截发送skip2外出
                sEffect.emit(Effect.SetMode.Skip2SetGoOut)
            }

            is Intent.SetTimingFromSetting -> {
                TuoBangTimingTag.add("Timing", "预约设置 - 页面返回" + intent.mode)
                // Uses the timing carried by the intent. StartSelectedTimingMode, by contrast,
                // reads the timing from the device.
                doSetTiming(intent.mode, intent.timing)
            }

            is Intent.SetGoOutFromDialog -> {
               LogUtil.i("StartSelectedGoOutMode 1", "doSetGoOut")
                // The timing tag here is recorded after doSetGoOut returns; in the
                // SetGoOutFromSetting branch it is recorded before.
                doSetGoOut(intent.goOutMode)
                TuoBangTimingTag.add("Timing", "外出设置 - 下拉弹窗" + intent.goOutMode)
            }


            is Intent.SetGoOutFromSetting -> {
               LogUtil.i("StartSelectedGoOutMode 2", "doSetGoOut")
                TuoBangTimingTag.add("Timing", "外出设置 - 页面返回" + intent.mode)
                doSetGoOut(intent.mode)
            }
            // Waits 100 ms, then calls doLoadData with its default first = true. The current
            // device is therefore re-initialised through tryInitializer, not just given new
            // properties.
            Intent.StartLoadData -> {
                viewModelScope.launch {
                    delay(100)
                    doLoadData()
                }
            }

            is Intent.StartSet.StartSetTempLeft -> {
                // Debounce: cancelling the previous job inside its 500 ms delay means that only
                // the newest value is sent.
                changedTempJob?.cancel()
                changedTempJob = viewModelScope.launch {
                    delayForTemp() //防抖
                    handleIntentSendTempLeft(intent)
                }
            }

            is Intent.StartSet.StartSetTempRight -> {
                changedTempJob?.cancel()
                changedTempJob = viewModelScope.launch {
                    delayForTemp() //防抖
                    handleIntentSendTempRight(intent)
                }
            }

            Intent.LoadOta -> {
                doCheckOta()
            }

            is Intent.StartSet.StartSetOpen -> {
                // Only the first value of the array built by the setter is sent. The value is
                // dropped silently if another set is still holding mSetting.
                val device = deviceFlow.value ?: return
                val on = intent.value
                val setter = device.tslSetter()
                setter.doOpen(
                    device, on,
                    { values ->
                        doSet(values[0], true)
                    },
                    {
                        // The failure message falls back to an empty string when the exception
                        // carries none.
                        sEffect.emit(Effect.Set.Fail(it.message ?: ""))
                    }
                )
            }


            is Intent.StartSet.StartSetMode -> {
                //setMode
                val device = deviceFlow.value ?: return
                // As with power, only the first value from doMode is sent, through doSet.
                val modeIndex = intent.value
                val setter = device.tslSetter()
                setter.doMode(
                    device, modeIndex,
                    { values ->
                        doSet(values[0])
                    },
                    {
                        sEffect.emit(Effect.Set.Fail(it.message ?: ""))
                    }
                )
            }

            Intent.Refresh -> {
                // Resubmits the same current device object with an empty tag. It does nothing when
                // no device is set.
                val currentStoveDevice2 = StoveViewModel.currentStoveDeviceX.currentStoveDevice ?: return
                StoveViewModel.currentStoveDeviceX.setCurrentDevice(currentStoveDevice2, "")

            }

            is Intent.StartSetCycle -> {
                doCycle(intent.value)
            }

            is Intent.StartSelectedTimingMode -> {
               LogUtil.i("StartSelectedTimingMode", "zzzzzzzzz")

                // Null when there is no device, so doSetTiming then returns before calling the
                // setter.
                var timing: Timing? = deviceFlow.value?.let { it.tslGetter()?.tryGetTiming() }
                TuoBangTimingTag.add("Timing", "预约设置 - 下拉弹窗" + intent.mode)
                doSetTiming(intent.mode, timing)
            }

            is Intent.StartSetHeatingMode -> {
                doSetHeatingMode(intent.mode)
            }

            is Intent.OnUiModeChanged -> {
                // The effect is emitted before the state flow is updated, so a collector reacting
                // to the effect may still read the previous mode from currentSelectedUiMode.
                sEffect.emit(Effect.OnUiModeChangedEffect(intent.uiMode))
                mutableCurrentSelectedUiMode.value = intent.uiMode
            }

            is Intent.Skip2SetTimingForM1 -> {
                sEffect.emit(Effect.SetMode.Skip2SetM1(intent.time))
            }

            is Intent.Skip2SetTimingForM2 -> {
                sEffect.emit(Effect.SetMode.Skip2SetM2(intent.time))
            }

            is Intent.Skip2SetStoveMode -> {
                sEffect.emit(Effect.SetMode.StartSetStoveModeForWinterOrSummer(intent.mode))
            }

            else -> {}
        }
    }


    /**
     * The cast assumes a StartSetTempLeft intent and would throw ClassCastException for any other.
     * Unlike the right side, the value is sent without comparing it to the current value.
     */
    private suspend fun handleIntentSendTempLeft(intent: Intent) {
        val device = tryGetDevice() ?: return
        val setter = device.tslSetter()

        setter.doTempLeft(
            device, (intent as Intent.StartSet.StartSetTempLeft).value,
            { doSet(it[0]) }, { sEffect.emit(it) }
        )
    }

    /**
     * Uses the same cast assumption as the left side, for StartSetTempRight.
     */
    private suspend fun handleIntentSendTempRight(intent: Intent) {
        val device = tryGetDevice() ?: return
        val setter = device.tslSetter()
        val getter = device.tslGetter()

        val targetTemp = getter.tryGetWaterOutTemperature()
        // Sends only when the requested value differs from the current water-out temperature. For
        // example, with the current value 45, a request of 45 is only logged, while 46 goes to
        // doTempRight.
        if (targetTemp != (intent as Intent.StartSet.StartSetTempRight).value) {
            setter.doTempRight(device, intent.value, { doSet(it[0]) }, { sEffect.emit(it) })
        } else {
           LogUtil.e("一样", "right")
        }
    }

    //<editor-fold desc="设备操作方法">

    /**
     * 加载数据
     */
    private fun doLoadData(first: Boolean = true) {
        // When first is true the device is rebuilt and set as current. When false, only its
        // properties are re-parsed and updated (see loadStoveDevice).
        CurrentStoveDeviceX.si(">>>doLoadData ")

        viewModelScope.launch {
            try {
                val cByx = StoveViewModel.currentStoveDeviceX.currentStoveDevice
                // Returning here still runs the finally block, so with no current device only
                // Load.Complete is emitted, with no Start.
                val stoveDevice = cByx?.device ?: return@launch

                // The Start effect wraps the device with an empty property map. It is not the
                // loaded state.
                sEffect.emit(Effect.Load.Start(StoveDevice(stoveDevice, LinkedHashMap())))

                withContext(Dispatchers.IO) {
                    loadStoveDevice(stoveDevice, first)
                }

                sEffect.emit(Effect.Load.Success(""))
            } catch (e: Throwable) {
                e.printStackTrace()
                // Any throwable from the load, including a failed detail request, becomes a
                // Load.Fail carrying the parsed message.
                sEffect.emit(Effect.Load.Fail((parseException(e))))
            } finally {
                sEffect.emit(Effect.Load.Complete)
            }
        }
    }

    /**
     * 检测OTA
     */
    private fun doCheckOta() {
        viewModelScope.launch {
            var version = ""

            try {
                StoveOtaViewModel.loggerCheck("doCheckOta...")
                val stoveDevice = StoveViewModel.currentStoveDeviceX.currentStoveDeviceFlow.value.data
                    ?: return@launch
                val device = stoveDevice.device
                // Version falls back to an empty string when the device has none.
                version = stoveDevice.getVersionExt() ?: ""

                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Start)
                // Start is emitted, then there is a 200 ms pause before the network check begins.
                delay(200)

                val otaData = withContext(Dispatchers.IO){
                    checkOtaResult(device, version)
                }
                _otaState.value = StoveOtaContract.State.UpgradeState(otaData)
                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Success(otaData))
            } catch (e: Throwable) {
                e.printStackTrace()
                // A failed check is reported as Success with Latest, using whatever version was
                // read. That is an empty string if the failure happened before the version was
                // read. otaState is not changed.
                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Success(OtaData.Latest(version)))
            } finally {
                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Complete)
            }
        }
    }


    /**
     * 刷新设备分析状态（主动但是没有监听
     * 目前还是依赖ui自己进行刷新
     */
    fun refreshAnalysisDeviceState() {
        (StoveViewModel.currentStoveDeviceX.currentStoveDeviceFlow.value.data ?: return).let {
            // Reads the flow's current value once. It does nothing when no device is present, so
            // the previous analysis state stays.
            analysisDeviceState(it, "StoveViewModel::refreshAnalysisDeviceState")
        }
    }

    private fun onAnalysisDeviceStateChanged(state: DeviceAnalysisState) {
        this._analysisDeviceStateFlow.value = state
    }

    /**
     * Sets one state, in priority order. Offline wins over everything. A positive error code wins
     * over tips, becoming BaoYang only when the maintenance-error flag is set and validateBaoYang
     * accepts the code; otherwise it becomes Other. Then maintenance, refill (BuShui) and
     * antifreeze (FangDong) tips are checked in that order, and Normal applies otherwise.
     */
    internal fun analysisDeviceState(stoveDevice: StoveDevice, tag: String) {
        LogUtil.i("analysisDeviceState <<<<<<<<<<<<<<<<<<<<<开始@$tag", "StoveViewModel")
        // An empty device leaves the previous state untouched, with no reset to Normal or NAN.
        if (stoveDevice.device.isEmpty()) {
            return
        }
        val device = stoveDevice.device
        val getter = stoveDevice.tslGetter()
        LogUtil.i("     analysisDeviceState 检查在离线online:${device.onLine}", "StoveViewModel")
        if (device.onLine == Online.Off) {
            onAnalysisDeviceStateChanged(DeviceAnalysisState.OfflineState)
            return
        }
        val errorCode = getter.tryGetErrorCode()
        LogUtil.i("     analysisDeviceState 检查故障errorCode:$errorCode", "StoveViewModel")
        // Only codes above zero count as faults. Zero or a negative code falls through to the tip
        // checks.
        if (errorCode > 0) {
            LogUtil.e("         analysisDeviceState 检查故障errorCode:$errorCode 需要提示", "StoveViewModel")
            val maintenancePush = getter.tryGetMaintenancePush()
            if (getter.tryGetMaintenanceIsError() && validateBaoYang(errorCode)) {
                onAnalysisDeviceStateChanged(
                    DeviceAnalysisState.Error.BaoYang(device.deviceId, errorCode.toString(), "保养故障", maintenancePush)
                )
            } else {
                onAnalysisDeviceStateChanged(
                    DeviceAnalysisState.Error.Other(device.deviceId, errorCode.toString(), "其他故障")
                )
            }
            return
        }
        // Pressure and work status are read only for the log line. They do not affect the chosen
        // state.
        val pressure = getter.tryGetPressure()
        val workStatus = getter.tryGetWorkingStatus()
        LogUtil.i("     analysisDeviceState 检查提示pressure:$pressure,workStatus:$workStatus", "StoveViewModel")
        val fangDong = getter.tryCheckFangDong()
        val buShui = getter.tryCheckBuShui()
        LogUtil.i("     analysisDeviceState bushui=$buShui ,fangDong =$fangDong", "StoveViewModel")
        // At most one tip is shown. For example, with refill and antifreeze both true and no
        // maintenance due, only BuSHui is set.
        if (getter.tryGetMaintenanceCheckValueForNormal()) {
            onAnalysisDeviceStateChanged(
                DeviceAnalysisState.Tips.NormalBaoYang(device.deviceId, "0", "保养", getter.tryGetMaintenance())
            )
        } else if (buShui) {
            onAnalysisDeviceStateChanged(DeviceAnalysisState.Tips.BuSHui(device.deviceId, "1", "补水"))
        } else if (fangDong) {
            onAnalysisDeviceStateChanged(DeviceAnalysisState.Tips.FangDong(device.deviceId, "2", "防冻"))
        } else {
            onAnalysisDeviceStateChanged(DeviceAnalysisState.Normal)
        }
    }

    /**
     * Reads the holder directly instead of deviceFlow.value, so it can be newer than what the
     * derived flows have seen.
     */
    private fun tryGetDevice(): StoveDevice? {
        return StoveViewModel.currentStoveDeviceX.currentStoveDevice
    }

    private fun checkPower() {
        if (getUiStatus(deviceFlow.value) == UiStatus.PowerOff) {
            throw DeviceOperationException(-1, "设备关机")
        }
    }

    /**
     * Throws unless the error code is exactly 0. A missing device also throws, since null is not
     * 0. Both callers run it inside their try, so it surfaces as a Set.Fail effect.
     */
    private fun checkError(){
        (tryGetDevice()?.tslGetter()?.tryGetErrorCode() == 0).let {
            if(it.not()){
                throw IllegalStateException("设备有故障，请勿操作。")
            }
        }
    }



    internal val _alertTimeoutEffect = MutableSharedFlow<Unit>()
    val alertTimeoutEffect = _alertTimeoutEffect.asSharedFlow()

    //设置锁
    private val mSetting: AtomicBoolean = AtomicBoolean(false)


    /**
     * While mSetting is true, any new call returns at once and emits nothing. The lock is set
     * inside the launched coroutine and cleared in finally, and also in the first callback passed
     * to doSetSuccessThenReload.
     */
    private fun doSet(value: PropertyValue, power: Boolean = false) {
        CurrentStoveDeviceX.si(">>>doSet : ${value as? IntProperty}")
        if (mSetting.get()) {
            return
        }

        viewModelScope.launch {
            try {
                mSetting.set(true)

                // Runs before Set.Start, so a device fault produces Fail and Complete without any
                // Start.
                checkError()

                //发布显示【设置请求中】
                sEffect.emit(Effect.Set.Start(listOf(value)))

                // 获取当前设备
                val stoveDevice =
                    StoveViewModel.currentStoveDeviceX.currentStoveDevice ?: return@launch

                // 设置属性,有返回说明设置成功
                val setRet =
                    (stoveDevice.device)
                        .let {
                           // A false result means the publish was not accepted. That is turned
                           // into a Fail with a fixed message, and finally still emits Complete.
                           StoveViewModel.currentStoveDeviceX.mqttManager.publishProperty(it, value)
                        }
                if (!setRet) {
                    sEffect.emit(Effect.Set.Fail("设置失败"))
                    return@launch
                }

                CurrentStoveDeviceX.si("doSet----设置成功！延迟2000ms请求数据 $setRet")



                // Gets a lock-release callback, the sent values and refreshDevice as its reload
                // action. The finally block clears mSetting as soon as this call returns, so the
                // lock never outlasts it.
                stoveDevice.tslSetter().doSetSuccessThenReload(
                    stoveDevice,
                    {
                        mSetting.set(false)
                        CurrentStoveDeviceX.si("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<set_over")
                    },
                    arrayOf(value),
                    false,
                    viewModelScope,
                    {
                        refreshDevice()
                    }
                )
                // Success is emitted only after doSetSuccessThenReload returns, and is always
                // followed by Complete from finally.
                sEffect.emit(Effect.Set.Success("", listOf(value)))
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(Effect.Set.Fail(parseException(e)))
            } finally {
                sEffect.emit(Effect.Set.Complete)
                CurrentStoveDeviceX.si("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<set_over")
                mSetting.set(false)
            }
        }
    }

    /**
     * The multi-value form of doSet: all values go out in one publishProperties call. Here Start
     * is emitted after the device check, so a missing device yields only Complete.
     */
    private fun doSets(vararg values: PropertyValue) {
        CurrentStoveDeviceX.si("${mSetting.get()}>>>doSets : $values")
        if (mSetting.get()) {
            return
        }

        viewModelScope.launch {
            try {
                mSetting.set(true)

                checkError()

                // 获取当前设备
                val stoveDeviceX = StoveViewModel.currentStoveDeviceX.currentStoveDevice
                // Returning here still emits Set.Complete and clears the lock through finally.
                if (stoveDeviceX == null)  return@launch
                val stoveDevice = stoveDeviceX.device

                //发布显示【设置请求中】
                sEffect.emit(Effect.Set.Start(values.toList()))

                // 设置属性,有返回说明设置成功
                val setRet =
                    (stoveDevice)
                        .let {
                            // A false result is handled the same way as in doSet: Fail with a
                            // fixed message, then Complete.
                            StoveViewModel.currentStoveDeviceX.mqttManager.publishProperties(it, *values)
                        }
                if (!setRet) {
                    sEffect.emit(Effect.Set.Fail("设置失败"))
                    return@launch
                }

                CurrentStoveDeviceX.si("doSet----设置成功！延迟2000ms请求数据 ${setRet}")

                stoveDeviceX.tslSetter().doSetSuccessThenReload(
                    stoveDeviceX,
                    {
                        mSetting.set(false)
                        CurrentStoveDeviceX.si("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<set_over")
                    },
                    arrayOf(*values),
                    false,
                    viewModelScope,
                    {
                        refreshDevice()
                    }
                )

                // Carries every sent value, in the order they were passed.
                sEffect.emit(Effect.Set.Success("", values.toList()))
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(Effect.Set.Fail(parseException(e)))
            } finally {
                sEffect.emit(Effect.Set.Complete)
                CurrentStoveDeviceX.si("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<set_over")
                mSetting.set(false)
            }
        }
    }


    /**
     * Launches and returns at once, despite being suspend. With no device, nothing at all is
     * emitted, because the return comes before the try.
     */
    private suspend fun doGetGoOut() {
       viewModelScope.launch {
            val devie = deviceFlow.value ?: return@launch

            val heatingMode = devie.tslGetter().tryGetStovePropertyHeatingMode()
            val isGooutMode = heatingMode == HeatingMode.GoOut.mode || heatingMode == HeatingMode.YuYueAndGoOut.mode
            try {
                sEffect.emit(Effect.LoadGoOutModeEffect.Start)

                // When go-out is active, the current go-out data comes from the device. Otherwise
                // the go-out time is taken from the stove setting fetched on IO.
                val getOut = if(isGooutMode){
                    devie.tslGetter().tryGetGoOut()
                } else {
                    val setting = try{
                        withContext(Dispatchers.IO){ fetchStoveSetting(devie)}
                    }catch (e:Throwable){
                       e.printStackTrace()
                        null
                    }
                    // The elvis applies inside the else branch, so both a failed fetch and a
                    // non-positive time give 8. For example, a fetch error gives null, then 8; a
                    // time of 0 gives 8; a time of 12 stays 12.
                    val goOutModeTime = if (setting == null) null else getOutModeTime(setting).takeIf {  it > 0 }  ?: 8
                    GoOutData(0, goOutModeTime ?: 8)
                }


                sEffect.emit(Effect.LoadGoOutModeEffect.Success(getOut))
            } catch (e: Throwable) {
                e.printStackTrace()

                // On failure, a default is reported as Success: the first field is 1 when go-out
                // mode is active and 0 otherwise, with time 8.
                sEffect.emit(Effect.LoadGoOutModeEffect.Success(GoOutData(if(isGooutMode) 1 else 0,8)))
            } finally {
                sEffect.emit(Effect.LoadGoOutModeEffect.Complete)
            }
        }
    }

    /**
     * The setter's first value is sent through doSet. Failure effects from the setter are
     * forwarded to sEffect unchanged.
     */
    private suspend fun doCycle(value: Boolean) {
        val device: StoveDevice = deviceFlow.value ?: return

        val setter = device.tslSetter()
        setter.doCycle(
            device,
            value,
            {
                doSet(it[0])
            }, {
                sEffect.emit(it)
            }
        )
    }

    /**
     * Same routing as doCycle: the first value goes to doSet and failures are forwarded.
     */
    private suspend fun doSetHeatingMode(mode: HeatingMode) {
        val device: StoveDevice = deviceFlow.value ?: return

        val setter = device.tslSetter()
        setter.doSetHeatingMode(
            device,
            mode,
            {
                doSet(it[0])
            }, {
                sEffect.emit(it)
            }
        )
    }

    /**
     * Uses doSets, so every value the setter builds is published together. Exceptions thrown
     * synchronously by the setter are tagged and emitted as Fail here; errors inside the launched
     * publish are handled by doSets itself.
     */
    private suspend fun doSetTiming(mode: TimingUIMode, timing: Timing?) {
        try {
            val device = deviceFlow.value ?: return
            val setter = device.tslSetter()
            setter.doSetTiming(
                device,
                mode,
                timing,
                {
                    doSets(*it)
                }, {
                    sEffect.emit(it)
                }
            )

        } catch (e: Throwable) {
            TuoBangTimingTag.add("_timing_", "预约设置 处理失败：$e")
            sEffect.emit(Effect.Set.Fail(parseException(e)))
        }
    }

    private suspend fun doSetGoOut(onlyUseOpen: GoOutData) {
        // With no device it returns before the try, so no effect is emitted.
        val device = deviceFlow.value ?: return
        try {

            val setter = device.tslSetter()
            setter.doSetGoOut(
                device,
                onlyUseOpen,
                {
                    // All go-out values are published in one doSets call.
                    doSets(*it)
                }, {
                    sEffect.emit(it)
                }
            )

        } catch (e: Throwable) {
            TuoBangTimingTag.add("_timing_", "外出设置 处理失败：$e")

            sEffect.emit(Effect.Set.Fail(parseException(e)))
        }
    }

    //</editor-fold>

    companion object {
        private const val TAG = "StoveViewModel"
    }

    //<editor-fold desc="net work">
    private val  _netWorkFlow = MutableStateFlow(true)
    /**
     * Starts true and then follows each network status received from WifiHelper.
     */
    val netWorkFlow = _netWorkFlow.asStateFlow()

    /**
     * Placed after _netWorkFlow because initializers and init blocks run in textual order.
     * receiveAsFlow consumes from the channel, so an element taken here is not delivered to
     * another receiver of netWorkChannel.
     */
    init {
        WifiHelper.netWorkChannel
            .receiveAsFlow()
            .onEach {
                try {
                   LogUtil.i("receiveAsFlow", "showMask")
                    _netWorkFlow.value = it.isOk()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            .launchIn(viewModelScope)
    }

    //</editor-fold>

    override fun onCleared() {
        super.onCleared()
        CurrentStoveDeviceX.se("-------onCleared-------")
        // Clears the shared static device holder, the alert flags and the setter's timeout job, so
        // the next screen does not inherit this one's device or pending timeout.
        StoveViewModel.currentStoveDeviceX.clear()
        mSetting.set(false)
        StoveViewModel.isNotifyHasAlert = false
        StoveViewModel.hasAlertFromNotify = false
        StoveViewModel.clearFlag()
        TuoBangStoveTslSetter.cancelSetTimeoutJob()
    }

    /**
     * Used as the reload action handed to doSetSuccessThenReload after a successful publish.
     */
    fun refreshDevice(){
        StoveViewModel.currentStoveDeviceX.refreshDevice()
    }
    /**
     * A function object that sends the first array element through doSet. An empty array throws
     * IndexOutOfBoundsException.
     */
    class HandleIntentSendSetOne(private val model: StoveAdvanceViewModel) : (Array<PropertyValue>) -> Unit {

        override fun invoke(it: Array<PropertyValue>) = model.doSet(it[0])

    }

    /**
     * Behaves identically to HandleIntentSendSetOne.
     */
    class HandleIntentSendSetTwo(private val model: StoveAdvanceViewModel) : (Array<PropertyValue>) -> Unit {

        override fun invoke(it: Array<PropertyValue>) = model.doSet(it[0])

    }

    /**
     * Calls doLoadData with its default first = true, so it takes the full re-initialise path.
     */
    class StoveAdvanceViewModelDoSetsReload(private val model: StoveAdvanceViewModel) : () -> Unit {

        override fun invoke() = model.doLoadData()

    }

    /**
     * Same full reload as StoveAdvanceViewModelDoSetsReload, as a private Function0.
     */
    private class ReloadDataAction(private val model: StoveAdvanceViewModel) : Function0<Unit> {
        override fun invoke() {
            model.doLoadData()
        }
    }
}

/**
 * Fetches fresh device detail, then tries the product lookup. A lookup failure only skips the
 * cycle and name updates. The result is checked by DeviceDetailUseCase before it is applied.
 */
private suspend fun loadStoveDevice(device: Device, isInitDoLoad: Boolean) {
    val token = UserHolder.sToken
    val mac = device.mac
    val newDevice = withContext(Dispatchers.IO) {
        DeviceRepositoryX.deviceDetail(
            token,
            mac,
            device.from.value,
            device.repeatType,
            device
        )
    }
    // Any exception from the product request is swallowed to null, so the load continues without
    // product data.
    val productBean = try {
        withContext(Dispatchers.Default) {
            ProductRepositoryX.getProductByMac(token, mac)
        }
    } catch (e: Throwable) {
        null
    }
    if (productBean != null) {
        newDevice.updateCycle(productBean.isCycle())
        newDevice.productName = productBean.name
    }
    // Passes a null product through when the lookup failed.
    val deviceRet = DeviceDetailUseCase.checkDevice(newDevice, productBean)
    CurrentStoveDeviceX.si("doLoadData 获取成功，设置属性。")
    // The initial load replaces the current device through tryInitializer. A later load keeps the
    // device and only swaps its properties.
    if (isInitDoLoad) {
        val stoveDevice = StoveViewModel.currentStoveDeviceX.tryInitializer(deviceRet)
        StoveViewModel.currentStoveDeviceX.setCurrentDevice(stoveDevice, "StoveViewModel::doLoadData 第一次加载")
    } else {
        // Re-parses the property of the device that was passed in, using the freshly fetched
        // device's product parser, and casts the result to TslMap.
        val newProperties = newDevice.parseProduct().parse(device.property, "doLoadData") as TslMap
        StoveViewModel.currentStoveDeviceX.updateProperties(newProperties)
    }
}

/**
 * Reads the stove setting for the device's MAC with the current user token. Failures propagate to
 * the caller.
 */
private suspend fun fetchStoveSetting(device: StoveDevice): StoveSetting {
    return DeviceRepositoryX.getStoveSetting(UserHolder.sToken, device.device.mac)
}

/**
 * A null result, or one whose result flag is false, gives Latest. Only a true flag gives Upgrade,
 * which carries the full check result.
 */
private suspend fun StoveAdvanceViewModel.checkOtaResult(device: Device, version: String): OtaData {
    val result = otaManager.checkUpdateExt(device, version)
    return if (result == null) {
        OtaData.Latest(version)
    } else {
        if (result.result) {
            OtaData.Upgrade(version, result!!)
        } else {
            OtaData.Latest(version)
        }
    }

}
