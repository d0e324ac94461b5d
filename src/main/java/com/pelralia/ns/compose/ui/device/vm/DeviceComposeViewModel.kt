/*
 * Drives a device home page built with Compose. The view model turns each WrapperDevice from a
 * shared DeviceManager into a DeviceStateVo and handles intents for settings, renaming, deletion
 * and reloading. It reports each operation through LoadV2 effects that go Processing, then Success
 * or Fail, then Idle. The DeviceManager lives in the companion object, so setDeviceManager must
 * run before the view model is built, and every instance and top-level helper here uses that one
 * manager. A load refreshes the device and product from the repositories and then checks for
 * firmware; an Upgrade offer from that check is what SetOTA installs. An upgrade publishes the
 * FOTA command while a result listener and a 300 s timeout watcher run beside it, and all three
 * report through effectOTA, which moves otaInfo from Upgrade to Upgrading to Latest.
 */
package com.pelralia.ns.compose.ui.device.vm

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.DefaultEffectIntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.CenterIndicatorData
import com.pelralia.ns.compose.ui.device.vo.DeviceFeatureData
import com.pelralia.ns.compose.ui.device.vo.DeviceIndicatorData
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.DeviceStatus
import com.pelralia.ns.compose.ui.device.vo.OTAPageState
import com.pelralia.ns.compose.ui.device.vo.ProgressData
import com.pelralia.ns.compose.ui.device.vo.TipsData
import com.pelralia.ns.compose.ui.device.vo.value
import com.pelralia.ns.compose.ui.device.vo.isEmpty
import com.pelralia.ns.compose.ui.device.vo.isOnline
import com.pelralia.ns.compose.ui.device.vo.isSwitchOn
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.DeviceOperationException
import com.pelralia.ns.data.module.devicemanager.DeviceManager
import com.pelralia.ns.data.module.devicemanager.SPlusProps
import com.pelralia.ns.data.repository.ota.OTAManager
import com.pelralia.ns.ui.device.splus.vo.UIState
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel
import kotlin.random.Random
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import com.pelralia.ns.compose.ui.device.vo.DeviceInfo
import com.pelralia.ns.data.getAssetsHtmlForSPlusHeating
import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.devicemanager.WrapperDevice
import com.pelralia.ns.data.module.mqtt.tsl.splus.errorCode
import kotlinx.coroutines.flow.update
import com.pelralia.ns.data.model.isCycle
import kotlinx.coroutines.async
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.data.repository.ProductRepositoryX
import com.pelralia.ns.data.repository.ota.checkUpdateExt
import kotlin.jvm.internal.Ref
import com.pelralia.ns.data.repository.ota.updateStateByDevice
import kotlinx.coroutines.flow.FlowCollector

/**
 * 设备主页VM
 */
@Suppress("DEPRECATION")
class DeviceComposeViewModel :
    DefaultEffectIntentViewModel<DeviceComposeContract.Intent, DeviceComposeContract.Effect>(), OtaUpgradeTarget {

    /**
     * Holds the one DeviceManager that every instance and every top-level function in this file
     * reads through DeviceComposeViewModel.deviceManager. Reading it before setDeviceManager has
     * run throws UninitializedPropertyAccessException, which the init block would hit at once.
     */
    companion object : DeviceManager.Factory {
        private const val offset = 16

        /**
         * Const vals are inlined at compile time; offset is declared first, as K2 requires.
         * TMP_MIN = 48 - 16 = 32 and TMP_MAX = 32 + 8 * 2 = 48.
         */
        const val TMP_MIN = 48 - offset

        const val TMP_MAX = TMP_MIN + 8 * 2

        override lateinit var deviceManager: DeviceManager

        /**
         * Clears the previous manager, if there is one, before replacing it, then binds the device
         * to a new manager built on the application context. Call it before constructing the view
         * model.
         */
        @JvmStatic
        suspend fun setDeviceManager(device: Device) {
            if (this::deviceManager.isInitialized) {
                deviceManager.clear()
            }
            deviceManager = DeviceManager(App.CONTEXT as Application)
            deviceManager.setDevice(device)
            delay(50)
        }

        internal fun logInfo(msg: String) {
            LogUtil.i(msg, "DeviceComposeViewModel")
        }

        private fun logError(msg: String) {
            LogUtil.e(msg, "DeviceComposeViewModel")
        }
    }

    /**
     * Created on first use. loadExtra's checkUpdateExt and OtaResultHandler's updateStateByDevice
     * reach it through OtaUpgradeTarget.
     */
    override val otaManager: OTAManager by lazy { OTAManager() }

    /**
     * doInit writes it through update; doLoadExtra and effectOTA assign a copy of the current
     * value. The UI reads the read-only state view.
     */
    internal val stateInternal: MutableStateFlow<DeviceStateVo> = MutableStateFlow(DeviceStateVo.EMPTY)
    val state: StateFlow<DeviceStateVo> = stateInternal.asStateFlow()

    // 升级任务
    internal var _upgradeJob: Job? = null

    // the last firmware check's result: an offer is what SetOTA upgrades to
    private var otaData: OtaData? = null

    /**
     * Starts observing the device at construction, which is why the Init intent has nothing left
     * to do.
     */
    init {
        doInit()
    }

    /**
     * Every setting intent goes through doSet, which checks the current state first. SetOTA is
     * dropped silently unless the last firmware check stored an Upgrade.
     */
    override suspend fun handleIntent(intent: DeviceComposeContract.Intent) {
        when (intent) {
            is DeviceComposeContract.Intent.Init -> {
                // 已在init中处理
            }

            is DeviceComposeContract.Intent.Load -> {
                doLoad()
            }

            is DeviceComposeContract.Intent.SetCycle -> {
                doSet { setCycleIntent(intent) }
            }

            is DeviceComposeContract.Intent.SetTemp -> {
                doSet { setTempIntent(intent) }
            }

            is DeviceComposeContract.Intent.SetSiJiHenWen -> {
                doSet { publishSiJiHenWen(intent) }
            }


            is DeviceComposeContract.Intent.SetSwitch -> {
                doSet { publishSwitch(intent) }
            }

            is DeviceComposeContract.Intent.DeleteDevice -> {
                doDeleteDevice()
            }

            is DeviceComposeContract.Intent.LoadExtra -> {
                doLoadExtra()
            }

            is DeviceComposeContract.Intent.SetDeviceName -> {
                doSetDeviceName(name = intent.name)
            }

            is DeviceComposeContract.Intent.SetOTA -> {
                (otaData as? OtaData.Upgrade)?.let { doOta(it) }
            }
        }
    }

    /**
     * collectLatest cancels an unfinished handler when a newer WrapperDevice arrives, so the state
     * follows the latest emission. An exception ends the collection, and after that the page state
     * no longer follows the device.
     */
    private fun doInit() {
        logInfo("[doInit]")
        viewModelScope.launch {
            try {
                deviceManager.wrapperDeviceFlow.collectLatest { wrapperDevice ->
                    logInfo("[onWrapperDevice]wrapperDevice:$wrapperDevice")
                    // the device's props, online state and faults become the page's state
                    doInit(wrapperDevice, this@DeviceComposeViewModel)
                }
            } catch (e: Throwable) {
                logInfo("[doInit]catch $e")
                e.printStackTrace()
            } finally {
                logInfo("[doInit]finally")
            }
        }
    }

    @Suppress("SameParameterValue")
    @Deprecated(message = "mock")
    private suspend fun mockData(): DeviceStateVo {
        delay(1000)
        val status = DeviceStatus.random()
        val key = "device-${System.currentTimeMillis()}"
        val progress = ProgressData.random()
        val tips = TipsData("123", "故障123-${Random.nextInt(10)}", "123-${Random.nextInt(10)}")
        val actionList: ImmutableList<BottomActionData> =
            generateActionDefault()
                .map { it.copy(uiStatus = status, open = Random.nextBoolean()) }
                .toImmutableSet().toImmutableList()
        val indicatorList: ImmutableList<CenterIndicatorData> =
            generateIndicatorDefault()
                .map { it.copy(uiStatus = status, open = Random.nextBoolean()) }
                .toImmutableSet().toImmutableList()

        val runtime = Random.nextInt(120)
        val percent = Random.nextInt(100)
        val switch = status.getSwitch()
        val setTmp = switch.value
        val newState = DeviceStateVo(
            pk = "123", title = "123",
            uiStatus = status, nickName = key, progressData = progress, tips = tips, actionList = actionList,
            indicatorList = indicatorList, rssi = runtime, water = percent, onOff = setTmp
        )
        return newState
    }

    /**
     * Builds one BottomActionData per DeviceFeatureData constant with default flags; doInit copies
     * each one with the live status and open value.
     */
    internal fun generateActionDefault(): ImmutableList<BottomActionData> {
        return DeviceFeatureData.values().map { BottomActionData(deviceFeature = it) }
            .toImmutableSet().toImmutableList()
    }

    /**
     * Builds one CenterIndicatorData per DeviceIndicatorData constant; doInit fills in status and
     * open per indicator.
     */
    internal fun generateIndicatorDefault(): ImmutableList<CenterIndicatorData> {
        return DeviceIndicatorData.values().map { CenterIndicatorData(indicator = it) }
            .toImmutableSet().toImmutableList()
    }

    /**
     * Does nothing until the manager holds a device, and a new load cancels the one still running.
     * Whatever the outcome, finally emits Idle and then starts doLoadExtra, so the firmware check
     * also runs after a failed load.
     */
    private fun doLoad() {
        logInfo("[doLoad]")
        val device = deviceManager.wrapperDeviceFlow.value?.device ?: return
        doLoadJob?.cancel()
        doLoadJob = viewModelScope.launch {
            try {
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Processing(1)))

                withContext(Dispatchers.IO) {
                    loadDevice(device = device)
                }
                logInfo("[doLoad]")
            } catch (e: Throwable) {
                logInfo("[doLoad]catch $e")
                e.printStackTrace()
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Fail(e)))
            } finally {
                logInfo("[doLoad]finally")
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Idle))

                // 设备加载完后，继续加载OTA等前台相关状态
                doLoadExtra()
            }
        }
    }

    /**
     * Keeps the running load so the next doLoad can cancel it.
     */
    private var doLoadJob: Job? = null

    /**
     * coroutineScope makes the two fetches in the top-level loadDevice children of this call. It
     * returns only when both finish; a failure in one cancels the other and is rethrown to
     * doLoad's catch.
     */
    internal suspend fun loadDevice(device: Device) {
        val sToken = UserHolder.sToken
        val mac = device.mac
        coroutineScope {
            loadDevice(
                this,
                token = sToken,
                mac = mac,
                device = device
            )
        }
    }

    /**
     * checkError runs before any effect, so for an offline device, or one showing a fault tip, the
     * UI sees Fail then Idle and nothing is published. The lambda returns the publish result, and
     * false is turned into an exception so it also ends as Fail. Example: SetTemp on an online
     * device with an empty tip goes Processing(1), Success, Idle.
     */
    private fun doSet(setting: suspend () -> Boolean) {
        logInfo("[doSet]")
        viewModelScope.launch {
            try {
                checkError()
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Processing(1)))

                val published = withContext(Dispatchers.IO) {
                    setting()
                }
                if (!published) throw IllegalStateException("发送失败")
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Success))
            } catch (e: Throwable) {
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Fail(e)))
            } finally {
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Idle))
            }
        }
    }

    private fun checkError() = stateInternal.value.checkError()

    private fun checkSwitch() {
        if (!stateInternal.value.uiStatus.isSwitchOn()) {
            throw DeviceOperationException(code = -1, message = "设备关机")
        }
    }

    /**
     * Reads the version from the props before launching, so the check uses the version known at
     * the call. The result is stored in otaData for SetOTA and mapped to otaInfo: Latest keeps the
     * device's version, and Upgrade carries the current version and the offered one.
     */
    private fun doLoadExtra() {
        logInfo("[doLoadExtra]")
        val wrapperDevice = deviceManager.wrapperDeviceFlow.value ?: return
        val device = wrapperDevice.device
        val props = wrapperDevice.props
        val oldVersion: String = with(SPlusProps) { props.tryGetVersion() }
        viewModelScope.launch {
            try {
                val data = withContext(Dispatchers.IO) {
                    loadExtra(this@DeviceComposeViewModel, device, oldVersion)
                }
                // SetOTA upgrades only to what is stored here, so a Latest result also withdraws
                // an earlier offer.
                otaData = data
                val old = state.value
                stateInternal.value = old.copy(
                    otaInfo = when (data) {
                        is OtaData.Latest -> OTAPageState.Latest(version = data.version)
                        is OtaData.Upgrade -> OTAPageState.Upgrade(
                            data.version, data.value.version
                        )
                    }
                )
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Success))
            } catch (e: Throwable) {
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Fail(e)))
            } finally {
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Idle))
            }
        }
    }

    /**
     * Always forwards the raw UIState as an Upgrade effect first. Then otaInfo moves on three
     * steps only: Upgrade plus Processing becomes Upgrading with that progress, Upgrading plus
     * Processing updates the progress, and Upgrading plus Success becomes Latest at the target
     * version. Example: Upgrade(1.0, 1.2) followed by Processing(0), Processing(5) and Success
     * gives Upgrading at 0, then 5, then Latest(1.2). Fail and Idle leave otaInfo as it is.
     */
    override fun effectOTA(uiState: UIState, todoVersion: String) {
        LogUtil.e("effectOTA $uiState -> $todoVersion", "effectOTA")
        effect(DeviceComposeContract.Effect.Upgrade(uiState)) //仍旧使用默认mvi处理
        val old = stateInternal.value
        when (val otaInfo = old.otaInfo) {
            // 已经是latest，不做处理
            is OTAPageState.Latest -> Unit
            is OTAPageState.Upgrade -> {
                val until = when (uiState) {
                    is UIState.Fail, UIState.Idle -> otaInfo // fail时不处理
                    is UIState.Processing -> OTAPageState.Upgrading(
                        otaInfo.curVersion, otaInfo.todoVersion, uiState.progress
                    )

                    UIState.Success -> otaInfo
                }
                stateInternal.value = old.copy(otaInfo = until)
            }

            is OTAPageState.Upgrading -> {
                val until = when (uiState) {
                    is UIState.Fail, UIState.Idle -> otaInfo // fail时不处理
                    is UIState.Processing -> otaInfo.copy(progress = uiState.progress)
                    UIState.Success -> OTAPageState.Latest(otaInfo.todoVersion)
                }
                stateInternal.value = old.copy(otaInfo = until)
            }

            else -> Unit
        }
    }

    /**
     * OTA 升级
     *
     * [param] ota可能的版本（部分信息）
     */
    private fun doOta(param: OtaData.Upgrade) {
        // Cancels any earlier upgrade job first, which also stops its result listener and timeout
        // watcher, since both are its children. With no device in the manager the job ends without
        // any effect. An offline device throws into the catch, which reports Fail then Idle.
        StoveOtaViewModel.addLog("【热水器Compose】------------------------------------")
        _upgradeJob?.cancel()
        _upgradeJob = null
        val todoVersion = param.value.version
        val old = param.version
        _upgradeJob = viewModelScope.launch {
            // Shared cell for the timeout watcher's job. The result handler and the failure paths
            // cancel the watcher through it, even though the job is assigned only after the
            // listener starts.
            val handler = Ref.ObjectRef<Job?>()

            try {
                val device = deviceManager.wrapperDeviceFlow.value?.device
                if (device != null) {
                    // 连接状态
                    if (!stateInternal.value.uiStatus.isOnline()) {
                        throw DeviceOperationException(code = -1, message = "设备离线")
                    }
                    StoveOtaViewModel.addLog("【热水器Compose】设备::$device oldVersion=$old")
                    val url = param.value.url
                    StoveOtaViewModel.addLog("【热水器Compose】url=$url")
                    StoveOtaViewModel.addLog("【热水器Compose】to do version=$todoVersion")
                    if (url.isNullOrBlank()) {
                        // 空url时不做额外处理
                    }
                    // Moves an offered Upgrade into Upgrading at progress 0 before anything is
                    // sent.
                    effectOTA(UIState.Processing(0), todoVersion)
                    // The listener starts before the command is published, so a result that comes
                    // right after publishing already has a running collector.
                    launch {
                        OtaResultListener(handler, this@DeviceComposeViewModel, device, todoVersion).run()
                    }

                    //region 开启超时任务
                    StoveOtaViewModel.addLog("【热水器Compose】2.开启超时任务...")
                    val elapsed = Ref.LongRef()
                    // Passing this makes the countdown a child of the watcher's coroutine, so
                    // cancelling handler.element stops both the 300 s timeout and the per-second
                    // progress.
                    handler.element = launch { OtaTimeoutWatcher(this@DeviceComposeViewModel, todoVersion, elapsed).run(this) }
                    //endregion

                    // 3.mqtt
                    StoveOtaViewModel.addLog("【热水器Compose】3.下发开始ota")
                    //region 下发更新指令
                    val isFirstTrigger = true
                    // OtaDownPublisher throws unless it is given true, and here it always is, so
                    // the call just publishes the FOTA command and returns the publish result.
                    val publish = withContext(Dispatchers.IO) {
                        OtaDownPublisher(isFirstTrigger).run()
                    }
                    //endregion
                    StoveOtaViewModel.addLog("【热水器Compose】下发mqtt结果：$publish")
                    // A failed publish cancels the timeout and reports Fail then Idle, which leave
                    // otaInfo as it was.
                    if (!publish) {
                        handler.element?.cancel()
                        effectOTA(
                            UIState.Fail(IllegalStateException("发送失败$todoVersion")),
                            todoVersion
                        )
                        effectOTA(UIState.Idle, todoVersion)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // Cancels the watcher so that no later timeout Fail follows this one.
                handler.element?.cancel()
                StoveOtaViewModel.addLog("【热水器Compose】StoveOtaViewModel::doUpgrade 升级error ${e.localizedMessage}")
                effectOTA(
                    UIState.Fail(IllegalStateException("升级错误$e $todoVersion")),
                    todoVersion
                )
                effectOTA(UIState.Idle, todoVersion)
            } finally {
                StoveOtaViewModel.addLog("【热水器Compose】finally")
            }
        }
    }

    private fun doOtaMock(param: OTAPageState.Upgrade) {
        StoveOtaViewModel.addLog("【热水器Compose】------------------------------------")
        _upgradeJob?.cancel()
        _upgradeJob = null
        val todoVersion = param.todoVersion
        val old = param.curVersion
        _upgradeJob = viewModelScope.launch {
            StoveOtaViewModel.addLog("【热水器Compose】mock oldVersion=$old")
            effectOTA(UIState.Processing(0), todoVersion)
            delay(1000)
            effectOTA(UIState.Processing(100), todoVersion)
            effectOTA(UIState.Success, todoVersion)
            effectOTA(UIState.Idle, todoVersion)
        }
    }

    /**
     * A return@launch with no device still runs finally, so the UI gets Idle without any
     * Processing. A true result starts a full doLoad with its own effects. A false result gives
     * only Processing(1) then Idle, with no Fail.
     */
    private fun doSetDeviceName(name: String) {
        viewModelScope.launch {
            try {
                val wrapperDevice = deviceManager.wrapperDeviceFlow.value ?: return@launch
                val device = wrapperDevice.device
                val sToken = UserHolder.sToken
                val mac = device.mac
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Processing(1)))
                val b = withContext(Dispatchers.IO) {
                    updateDeviceName(
                        token = sToken,
                        mac = mac,
                        name = name
                    )
                }
                if (b) {
                    doLoad()
                }
                logInfo("[doLoad]")
            } catch (e: Throwable) {
                logInfo("[doLoad]catch $e")
                e.printStackTrace()
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Fail(e)))
            } finally {
                logInfo("[doLoad]finally")
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Idle))
            }
        }
    }

    /**
     * A false result from the repository is turned into an exception so it shows as Fail. A
     * return@launch with no device still emits Idle from finally.
     */
    private fun doDeleteDevice() {
        logInfo("[doDeleteDevice]")
        viewModelScope.launch {
            try {
                val wrapperDevice = deviceManager.wrapperDeviceFlow.value ?: return@launch
                val device = wrapperDevice.device
                val sToken = UserHolder.sToken
                val mac = device.mac
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Processing(1)))
                val deleted = withContext(Dispatchers.IO) {
                    deleteDevice(
                        token = sToken,
                        mac = mac
                    )
                }
                if (!deleted) throw IllegalStateException("删除失败")
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Success))
            } catch (e: Throwable) {
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Fail(e)))
            } finally {
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Idle))
            }
        }
    }

    /**
     * Clears the manager held by the companion, not a copy owned by this instance.
     */
    override fun onCleared() {
        super.onCleared()
        deviceManager.clear()
    }
}

internal suspend fun CoroutineScope.runSetting(setting: suspend () -> Boolean): Boolean {
    return setting()
}

/**
 * The cast expects SetCycle; any other intent throws ClassCastException, which doSet reports as
 * Fail. It returns publish's Boolean, which doSet reads as sent or not sent.
 */
internal suspend fun setCycleIntent(
    intent: DeviceComposeContract.Intent,
): Boolean {
    val intent = intent as DeviceComposeContract.Intent.SetCycle
    return DeviceComposeViewModel.deviceManager.publish(
        SPlusProps.generateCycleForDown(intent.param)
    )
}

/**
 * Same pattern as setCycleIntent, with the temperature downlink built from intent.param.
 */
internal suspend fun setTempIntent(
    intent: DeviceComposeContract.Intent,
): Boolean {
    val intent = intent as DeviceComposeContract.Intent.SetTemp
    return  DeviceComposeViewModel.deviceManager.publish(
        SPlusProps.generateTemperatureForDown(intent.param)
    )
}

/**
 * 处理设置四季恒温指令
 */
internal suspend fun publishSiJiHenWen(intent: DeviceComposeContract.Intent): Boolean {
    // Same cast-then-publish pattern; any intent other than SetSiJiHenWen throws
    // ClassCastException.
    val param = (intent as DeviceComposeContract.Intent.SetSiJiHenWen).param
    return DeviceComposeViewModel.deviceManager.publish(SPlusProps.generateSiJiHengWenForDown(param))
}

/**
 * 处理开关机指令
 */
internal suspend fun publishSwitch(intent: DeviceComposeContract.Intent): Boolean {
    // Same cast-then-publish pattern for the SetSwitch intent's param.
    val param = (intent as DeviceComposeContract.Intent.SetSwitch).param
    return DeviceComposeViewModel.deviceManager.publish(SPlusProps.generateSwitchForDown(param))
}

/**
 * Rebuilds the page state from one WrapperDevice inside update, which applies the result by
 * compare-and-set and may run the block more than once, so the block must stay free of side
 * effects beyond logging. A null device leaves the state untouched. Every field except otaInfo
 * comes from the current device and props.
 */
suspend fun doInit(device: WrapperDevice?, model: DeviceComposeViewModel) {
    device ?: return
    val parser = SPlusProps
    val props = device.props
    val deviceState = device.device
    val isOnline = device.connectStatus
    DeviceComposeViewModel.logInfo("[doInit] device:${deviceState}")
    DeviceComposeViewModel.logInfo("[doInit] props :${props}")

    model.stateInternal.update {
        // idValue is the status copied into every menu item, and it also supplies the switch value
        // at the end.
        val idValue = with(parser) { props.toDeviceStatusCommon() }
        val temperatureValue = with(parser) { props.tryGetTemperatureCommon() }

        // 错误码
        val errorInfoValue = with(parser) {
            props.tryGetErrorInfoForHeating()
        }

        // error code
        val errorCodeValue = errorInfoValue.errorCode()

        val product = deviceState.parseProduct().key
        // A code of 0 or below means no fault and an empty tip. A code of 7 gives a tip keyed by
        // the product and carrying 7, and any non-empty tip makes checkError refuse settings.
        val tip = if (errorCodeValue <= 0) TipsData.EMPTY else TipsData(product, "故障代码$errorCodeValue", errorCodeValue.toString())
        DeviceComposeViewModel.logInfo("[doInit]error:${errorInfoValue} errorCode:${errorCodeValue}")

        val tip4Sjhw = with(parser) { props.tryGetSiJiHengWen() }
        // The AnXinZhiShi indicator is open exactly when there is no fault code.
        val tip4Axzs = errorCodeValue <= 0

        val tip4Flame = parser.run { props.tryGetHeatingStatus() }

        val tip4Xunhuan = parser.run { props.tryGetCycle() }

        val tip4Yuyue = parser.run { props.tryGetYuYueOn() }

        val baseValue4Device = DeviceInfo(
            product,
            deviceState.mac,
            deviceState.nickName,
            deviceState.productName,
            getAssetsHtmlForSPlusHeating(),
            deviceState.appType()
        )

        // the check's offer and a running upgrade stay; else the version the device reports
        val ota = it.otaInfo.takeUnless { o -> o is OTAPageState.Latest }
            ?: OTAPageState.Latest(with(parser) { props.tryGetVersion(deviceState.version) })
        val pageTip: String = deviceState.getDisplayName()

        // 其他页面状态
        val progressDataValue = ProgressData(temperatureValue, 48, 32)
        // The when has no else, so adding a DeviceFeatureData constant stops this from compiling
        // until it is mapped here. Select is always open.
        val bottomMenus = model.generateActionDefault().map { action ->
            action.copy(
                uiStatus = idValue,
                open = when (action.deviceFeature) {
                    DeviceFeatureData.XunHuan -> tip4Xunhuan
                    DeviceFeatureData.SiJiHenWen -> tip4Sjhw
                    DeviceFeatureData.YuYue -> tip4Yuyue
                    DeviceFeatureData.Select -> true
                }
            )
        }.toImmutableSet().toImmutableList()

        // SJHW AXZS FLAME
        val midMenus = model.generateIndicatorDefault().map {
            // Also exhaustive, over DeviceIndicatorData. SiJiHenWen follows the same prop as the
            // bottom action, and Flame follows the heating status.
            it.copy(
                uiStatus = idValue,
                open = when (it.indicator) {
                    DeviceIndicatorData.SiJiHenWen -> tip4Sjhw
                    DeviceIndicatorData.AnXinZhiShi -> tip4Axzs
                    DeviceIndicatorData.Flame -> tip4Flame
                }
            )
        }.toImmutableSet().toImmutableList()

        // The arguments are positional, so they must stay in DeviceStateVo's constructor order; a
        // reordering there would shift values between fields of the same type without a compile
        // error.
        it.copy(
            isOnline,
            product,
            device.device.mac,
            device.device.nickName,
            baseValue4Device,
            ota,
            idValue,
            pageTip,
            progressDataValue,
            tip,
            bottomMenus,
            midMenus,
            0,
            0,
            idValue.getSwitch().value
        )
    }
}

/**
 * Delegates to the view model's loadDevice, which reads the token and mac itself.
 */
suspend fun doLoad(model: DeviceComposeViewModel, device: Device) {
    model.loadDevice(device)
}

/**
 * 加载设备
 */
internal suspend fun loadDevice(scope: CoroutineScope, token: String, mac: String, device: Device) {
    // Both requests start before either is awaited, so they run in parallel. An exception from
    // either one propagates out of the caller's scope.
    val deviceJob = scope.async { fetchDeviceDetail(token, mac, device) }
    val productJob = scope.async { fetchProductByMac(token, mac) }

    val deviceResponse = deviceJob.await()
    val productResponse = productJob.await()

    // 更新产品属性到设备模型
    val isCycle = productResponse.isCycle()
    val updatedDevice = deviceResponse.copy(cycleAble = isCycle, productName = productResponse.name)

    // 更新设备模型到DeviceManager
    updatedDevice.let {
        // Only the DeviceManager is updated here; stateInternal is not touched.
        DeviceComposeViewModel.deviceManager.updateDevice(it)
    }
}

/**
 * 获取设备详情
 */
internal suspend fun fetchDeviceDetail(token: String, mac: String, device: Device): Device {
    return DeviceRepositoryX.deviceDetail(token, mac, device.from.value, device.repeatType, device)
}

/**
 * 根据 mac 获取产品详情
 */
internal suspend fun fetchProductByMac(token: String, mac: String): ProductBean {
    return ProductRepositoryX.getProductByMac(token, mac)
}

/**
 * A null check result and a result flag of false both give Latest at the current version. Only a
 * true flag gives Upgrade, which keeps the current version and the whole check result, including
 * the target version and url that doOta reads.
 */
internal suspend fun loadExtra(model: OtaUpgradeTarget, device: Device, version: String): OtaData {
    val checkResult = model.otaManager.checkUpdateExt(device, version)

    // 无检测结果，则Latest
    if (null == checkResult) return OtaData.Latest(version)

    val t = checkResult
    return if (t.result) {
        // 检测到新的版本
        OtaData.Upgrade(version, t)
    } else {
        OtaData.Latest(version)
    }
}

/**
 * Returns the repository's Boolean; doSetDeviceName reloads the device only when it is true.
 */
internal suspend fun CoroutineScope.updateDeviceName(token: String, mac: String, name: String): Boolean {
    return DeviceRepositoryX.updateName(
        token = token,
        mac = mac, deviceNickName = name,
    )
}

/**
 * The repository decides the result.
 */
suspend fun deleteDevice(token: String, mac: String): Boolean {
    return DeviceRepositoryX.delete(token, mac)
}

/**
 * Publishes the FOTA downlink through the shared manager. Built with false, it throws
 * IllegalStateException instead of publishing.
 */
internal class OtaDownPublisher(private val isNewApi: Boolean) {
    suspend fun run(): Boolean {
        if (!isNewApi) throw IllegalStateException("compose ota version 暂不支持")
        return DeviceComposeViewModel.deviceManager.publish(SPlusProps.generateFOTAForDown())
    }
}

/** Refuses a setting on this state (the view model's and the V2 page's middleware's). */
internal fun DeviceStateVo.checkError() {
    // Offline is checked first, so an offline device that also has a fault gets the offline
    // message.
    if (!uiStatus.isOnline()) {
        throw DeviceOperationException(code = -1, message = "设备离线")
    }
    if (!tips.isEmpty()) {
        throw DeviceOperationException(
            code = -1,
            message = App.CONTEXT.getString(R.string.toast_device_error_no_op)
        )
    }
}

/** What an upgrade on the Compose pages reports to: this view model, or the V2 page's DeviceMiddleware. */
internal interface OtaUpgradeTarget {
    val otaManager: OTAManager
    fun effectOTA(uiState: UIState, todoVersion: String)
}

/**
 * Collects otaResultFlow for as long as the enclosing job lives and hands each emission to an
 * OtaResultHandler. timeoutJob is read when a result comes in, so it can be filled after the
 * listener starts.
 */
internal class OtaResultListener(
    private val timeoutJob: Ref.ObjectRef<Job?>,
    private val viewModel: OtaUpgradeTarget,
    private val device: Device,
    private val version: String,
) {
    suspend fun run() {
        StoveOtaViewModel.addLog("【热水器Compose】1.开启ota cmd=report otaResult 监听 ...")
        DeviceComposeViewModel.deviceManager.otaResultFlow.collect(
            OtaResultHandler(timeoutJob, viewModel, device, version)
        )
    }
}

internal class OtaResultHandler(
    private val timeoutJob: Ref.ObjectRef<Job?>,
    private val viewModel: OtaUpgradeTarget,
    private val device: Device,
    private val version: String,
) : FlowCollector<Unit> {
    /**
     * Each result cancels the timeout watcher, then asks the OTAManager to record the device's
     * state for this version. On failure it reports Fail. On success it waits 60 s before
     * reporting Success, so Upgrading stays shown for that minute at the last countdown progress.
     * Idle follows in both cases.
     */
    override suspend fun emit(value: Unit) {
        StoveOtaViewModel.addLog("【热水器Compose】收到OTA回调 from ota result:$value")
        timeoutJob.element?.cancel()
        val updateResult = viewModel.otaManager.updateStateByDevice(0, device, version)
        StoveOtaViewModel.addLog("【热水器Compose】上报结果updateState result:$updateResult")

        if (!updateResult) {
            viewModel.effectOTA(
                UIState.Fail(IllegalStateException("上报设备信息失败$version")),
                version
            )
        } else {
            delay(60_000)
            viewModel.effectOTA(UIState.Success, version)
        }
        viewModel.effectOTA(UIState.Idle, version)
    }
}

/**
 * Starts the countdown as a child of the given scope, then reports Fail and Idle after 300 s.
 * Cancelling the job that runs them stops both, which is how a result, a failed publish or an
 * error ends the timeout.
 */
internal class OtaTimeoutWatcher(
    private val viewModel: OtaUpgradeTarget,
    private val version: String,
    private val elapsed: Ref.LongRef,
) {
    suspend fun run(coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            OtaTimeoutCountdown(elapsed, viewModel, version).run()
        }
        delay(300_000L)
        StoveOtaViewModel.addLog("【热水器Compose】StoveOtaViewModel::doUpgrade 升级超时")
        viewModel.effectOTA(
            UIState.Fail(IllegalStateException("升级超时$version")),
            version
        )
        viewModel.effectOTA(UIState.Idle, version)
    }
}

internal class OtaTimeoutCountdown(
    private val elapsed: Ref.LongRef,
    private val viewModel: OtaUpgradeTarget,
    private val version: String,
) {
    /**
     * Each second adds 1000 ms and reports the elapsed seconds as the progress value, not a
     * percentage. Trace: after 1 s elapsed is 1000 and remaining is 299000, giving Processing(1).
     * At elapsed 299000 it reports Processing(299). At 300000 remaining is 0 and it stops without
     * reporting, about when the watcher's 300 s delay ends.
     */
    suspend fun run() {
        delay(1000)
        while (true) {
            elapsed.element += 1000
            val remaining = 300_000L - elapsed.element
            if (remaining <= 0) break
            viewModel.effectOTA(
                UIState.Processing((elapsed.element / 1000).toInt()),
                version
            )
            StoveOtaViewModel.addLog("【热水器Compose】计时器${remaining}ms")
            delay(1000)
        }
    }
}

/**
 * Simulates an upgrade without sending a command. A real result listener is started, a child
 * reports Processing 1 to 100 at 100 ms steps, and after 12 s Success and Idle are reported and
 * the view model's _upgradeJob is cancelled. The simulated publish waits 1 s and returns true.
 */
internal suspend fun CoroutineScope.runOtaMock(
    oldVersion: String,
    v: String,
    viewModel: DeviceComposeViewModel,
) {
    val interceptJob = Ref.ObjectRef<Job?>()
    try {
        DeviceComposeViewModel.deviceManager.wrapperDeviceFlow.value
            ?.let { currTarget ->
                currTarget.device?.let { deviceName ->
                    //模拟下发成功
                    StoveOtaViewModel.addLog("【热水器Compose】设备::$deviceName oldVersion=$oldVersion")
                    StoveOtaViewModel.addLog("【热水器Compose】to do version=$v")
                    viewModel.effectOTA(UIState.Processing(0), v)
                    launch {
                        OtaResultListener(
                            interceptJob,
                            viewModel,
                            deviceName,
                            v,
                        ).run()
                    }
                    StoveOtaViewModel.addLog("【热水器Compose】2.开启超时任务...")
                    var index = 0L
                    // If the listener gets a result it cancels this job, which also stops the
                    // simulated progress, since that is its child.
                    interceptJob.element = launch {
                        //模拟升级进度
                        launch {
                            while (index < 100) {
                                delay(100)
                                index++
                                viewModel.effectOTA(UIState.Processing(index.toInt()), v)
                            }
                        }
                        delay(12000)
                        viewModel.effectOTA(UIState.Success, v)
                        delay(100)
                        viewModel.effectOTA(UIState.Idle, v)
                        viewModel._upgradeJob?.cancel()
                        StoveOtaViewModel.addLog("【热水器Compose】StoveOtaViewModel::doUpgrade 升级超时")
                    }
                    StoveOtaViewModel.addLog("【热水器Compose】3.下发开始ota")
                    val isNewApi = true
                    val result = withContext(Dispatchers.IO) {
                        if (!isNewApi) {
                            error("compose ota version 暂不支持")
                        } else {
                            delay(1000)
                            true
                        }
                    }
                    StoveOtaViewModel.addLog("【热水器Compose】下发mqtt结果：$result")
                    if (!result) {
                        val fail = IllegalStateException("发送失败" + v)
                        viewModel.effectOTA(UIState.Fail(fail), v)
                        viewModel.effectOTA(UIState.Idle, v)
                    }
                } //device

            }
    } catch (e: Throwable) {
        e.printStackTrace()
        interceptJob.element?.cancel()
        StoveOtaViewModel.addLog("【热水器Compose】StoveOtaViewModel::doUpgrade 升级error ${e.localizedMessage}")
        viewModel.effectOTA(UIState.Fail(IllegalStateException("升级错误" + e + " " + v)), v)
        viewModel.effectOTA(UIState.Idle, v)
    } finally {
        StoveOtaViewModel.addLog("【热水器Compose】finally" )
    }
}
