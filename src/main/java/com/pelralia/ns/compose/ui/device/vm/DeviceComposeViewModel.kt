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
import com.pelralia.ns.compose.ui.device.vo.getValue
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

/**
 * 设备主页VM
 */
@Suppress("DEPRECATION")
class DeviceComposeViewModel :
    DefaultEffectIntentViewModel<DeviceComposeContract.Intent, DeviceComposeContract.Effect>() {

    companion object : DeviceManager.Factory {
        /**
         * Const vals are inlined at compile time, so using offset before its declaration is fine.
         * TMP_MIN = 48 - 16 = 32 and TMP_MAX = 32 + 8 * 2 = 48.
         */
        const val TMP_MIN = 48 - offset

        const val TMP_MAX = TMP_MIN + 8 * 2

        /**
         * This manager is held in the companion, so every instance of this ViewModel shares it.
         * setDeviceManager must run before construction, because doInit reads it straight away; if
         * it has not run, the access fails inside the coroutine and is only logged.
         */
        override lateinit var deviceManager: DeviceManager

        private const val offset = 16

        @JvmStatic
        suspend fun setDeviceManager(device: Device) {
            // The previous manager is cleared before being replaced, so the old device's manager
            // is not left active alongside the new one.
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

    private val otaManager: OTAManager by lazy { OTAManager() }

    private val stateInternal: MutableStateFlow<DeviceStateVo> = MutableStateFlow(DeviceStateVo.EMPTY)
    val state: StateFlow<DeviceStateVo> = stateInternal.asStateFlow()

    // 升级任务
    private var _upgradeJob: Job? = null

    init {
        doInit()
    }

    override suspend fun handleIntent(intent: DeviceComposeContract.Intent) {
        when (intent) {
            is DeviceComposeContract.Intent.Init -> {
                // 已在init中处理
            }

            is DeviceComposeContract.Intent.Load -> {
                doLoad()
            }

            is DeviceComposeContract.Intent.SetCycle -> {
                doSet { intent.setCycleAction() }
            }

            is DeviceComposeContract.Intent.SetTemp -> {
                doSet { intent.setTempAction() }
            }

            is DeviceComposeContract.Intent.SetSiJiHenWen -> {
                doSet { intent.setSiJiHenWenAction() }
            }


            is DeviceComposeContract.Intent.SetSwitch -> {
                doSet { intent.setSwitchAction() }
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
                // SetOTA drives the one-second simulated sequence in doOtaMock.
                doOtaMock(intent.param)
            }
        }
    }

    private fun doInit() {
        logInfo("[doInit]")
        viewModelScope.launch {
            try {
                deviceManager.wrapperDeviceFlow.collectLatest { wrapperDevice ->
                    logInfo("[onWrapperDevice]wrapperDevice:$wrapperDevice")
                    // Defaults are filled only while the list is empty. Later device emissions do
                    // not reset the user's selections.
                    if (wrapperDevice != null && state.value.actionList.isEmpty()) {
                        stateInternal.value = state.value.copy(
                            actionList = generateActionDefault(),
                            indicatorList = generateIndicatorDefault()
                        )
                    }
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
                .map { it.copy(status = status, selected = Random.nextBoolean()) }
                .toImmutableSet().toImmutableList()
        val indicatorList: ImmutableList<CenterIndicatorData> =
            generateIndicatorDefault()
                .map { it.copy(status = status, selected = Random.nextBoolean()) }
                .toImmutableSet().toImmutableList()

        // Random.nextInt excludes its bound, so runtime is 0 to 119 and percent is 0 to 99.
        val runtime = Random.nextInt(120)
        val percent = Random.nextInt(100)
        val switch = status.switch
        val setTmp = switch.getValue()
        val newState = DeviceStateVo(
            key = "123", title = "123",
            uiStatus = status, name = key, progress = progress, tips = tips, actionList = actionList,
            indicatorList = indicatorList, runtimeSecond = runtime, tmpPercent = percent, setTmp = setTmp
        )
        return newState
    }

    private fun generateActionDefault(): ImmutableList<BottomActionData> {
        // This gives one entry per enum constant, in declaration order. The immutable set keeps
        // insertion order.
        return DeviceFeatureData.values().map { BottomActionData(feature = it) }
            .toImmutableSet().toImmutableList()
    }

    private fun generateIndicatorDefault(): ImmutableList<CenterIndicatorData> {
        return DeviceIndicatorData.values().map { CenterIndicatorData(indicator = it) }
            .toImmutableSet().toImmutableList()
    }

    private fun doLoad() {
        logInfo("[doLoad]")
        // With no device yet, this returns without sending any effect.
        val device = deviceManager.wrapperDeviceFlow.value?.device ?: return
        // Only the newest load keeps running. A cancelled load still runs its finally block, so it
        // also sends Idle and starts doLoadExtra.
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
                // This runs on success, failure and cancellation, so Idle always ends the load and
                // the OTA state is always refreshed afterwards.
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Idle))

                // 设备加载完后，继续加载OTA等前台相关状态
                doLoadExtra()
            }
        }
    }

    /**
     * This initializer runs after the init block above. Code reached from init must not assign
     * this job, or this null would overwrite it.
     */
    private var doLoadJob: Job? = null

    private suspend fun loadDevice(device: Device) {
        val sToken = UserHolder.sToken
        val mac = device.mac
        coroutineScope {
            loadDeviceDetail(
                token = sToken,
                mac = mac,
                device = device
            )
        }
    }

    private fun doSet(setting: suspend () -> Boolean) {
        logInfo("[doSet]")
        viewModelScope.launch {
            try {
                // The check runs before Processing is sent, so a rejected operation goes straight
                // to Fail and then Idle.
                checkError()
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Processing(1)))

                withContext(Dispatchers.IO) {
                    setting()
                }
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Success))
            } catch (e: Throwable) {
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Fail(e)))
            } finally {
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Idle))
            }
        }
    }

    private fun checkError() {
        // Offline is checked first. An offline device reports that it is offline even when tips
        // are showing.
        if (!stateInternal.value.uiStatus.isOnline) {
            throw DeviceOperationException(errCode = -1, errDesc = "设备离线")
        }
        // Any non-empty tips block every setting.
        if (!stateInternal.value.tips.isEmpty()) {
            throw DeviceOperationException(
                errCode = -1,
                errDesc = App.CONTEXT.getString(R.string.toast_device_error_no_op)
            )
        }
    }

    private fun checkSwitch() {
        if (!stateInternal.value.uiStatus.isSwitchOn) {
            throw DeviceOperationException(errCode = -1, errDesc = "设备关机")
        }
    }

    private fun doLoadExtra() {
        logInfo("[doLoadExtra]")
        val wrapperDevice = deviceManager.wrapperDeviceFlow.value ?: return
        val device = wrapperDevice.device
        val props = wrapperDevice.props
        val oldVersion: String = with(SPlusProps) { props.tryGetVersion() }
        viewModelScope.launch {
            try {
                val data = withContext(Dispatchers.IO) {
                    otaManager.getOtaData(device, oldVersion)
                }
                // The state is read after the IO call returns, so updates made while waiting are
                // kept in the copy.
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

    private fun effectOTA(uiState: UIState, todoVersion: String) {
        LogUtil.e("effectOTA $uiState -> $todoVersion", "effectOTA")
        // The effect is sent whatever otaInfo holds, even when the page state is left unchanged.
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
        StoveOtaViewModel.addLog("【热水器Compose】------------------------------------")
        // Any running upgrade is cancelled. Its result watcher and timeout job are its children,
        // so they are cancelled with it.
        _upgradeJob?.cancel()
        _upgradeJob = null
        val todoVersion = param.value.version
        val old = param.version
        _upgradeJob = viewModelScope.launch {
            var handler: Job? = null

            try {
                val device = deviceManager.wrapperDeviceFlow.value?.device
                if (device != null) {
                    // 连接状态
                    if (!stateInternal.value.uiStatus.isOnline) {
                        throw DeviceOperationException(errCode = -1, errDesc = "设备离线")
                    }
                    StoveOtaViewModel.addLog("【热水器Compose】设备::$device oldVersion=$old")
                    val url = param.value.url
                    StoveOtaViewModel.addLog("【热水器Compose】url=$url")
                    StoveOtaViewModel.addLog("【热水器Compose】to do version=$todoVersion")
                    if (url.isNullOrBlank()) {
                        // 空url时不做额外处理
                    }
                    effectOTA(UIState.Processing(0), todoVersion)
                    // The result watcher starts before the start command is sent, so an early
                    // result is not missed. On success it cancels the timeout job.
                    launch {
                        if (otaManager.awaitOtaResult(device, todoVersion)) {
                            handler?.cancel()
                            effectOTA(UIState.Success, todoVersion)
                        }
                    }

                    //region 开启超时任务
                    StoveOtaViewModel.addLog("【热水器Compose】2.开启超时任务...")
                    var elapsed = 0L
                    handler = launch { watchOtaTimeout(todoVersion) { elapsed = it } }
                    //endregion

                    // 3.mqtt
                    StoveOtaViewModel.addLog("【热水器Compose】3.下发开始ota")
                    //region 下发更新指令
                    val isFirstTrigger = true
                    val publish = withContext(Dispatchers.IO) {
                        sendOtaStart(isFirstTrigger = isFirstTrigger)
                    }
                    //endregion
                    StoveOtaViewModel.addLog("【热水器Compose】下发mqtt结果：$publish")
                    if (!publish) {
                        effectOTA(
                            UIState.Fail(IllegalStateException("发送失败$todoVersion")),
                            todoVersion
                        )
                        // Idle follows Fail so the page leaves the failed state.
                        effectOTA(UIState.Idle, todoVersion)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                handler?.cancel()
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

    private fun doSetDeviceName(name: String) {
        viewModelScope.launch {
            try {
                // Returning here still runs finally, so Idle is sent without a preceding
                // Processing.
                val wrapperDevice = deviceManager.wrapperDeviceFlow.value ?: return@launch
                val device = wrapperDevice.device
                val sToken = UserHolder.sToken
                val mac = device.mac
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Processing(1)))
                val b = withContext(Dispatchers.IO) {
                    setDeviceNameOnServer(
                        sToken = sToken,
                        mac = mac,
                        newName = name
                    )
                }
                // A false result from the server only ends in Idle. No Fail is reported and
                // nothing is reloaded.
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

    private fun doDeleteDevice() {
        logInfo("[doDeleteDevice]")
        viewModelScope.launch {
            try {
                // Returning here still runs finally, so Idle is sent without a preceding
                // Processing.
                val wrapperDevice = deviceManager.wrapperDeviceFlow.value ?: return@launch
                val device = wrapperDevice.device
                val sToken = UserHolder.sToken
                val mac = device.mac
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Processing(1)))
                withContext(Dispatchers.IO) {
                    deleteDeviceOnServer(
                        sToken = sToken,
                        mac = mac
                    )
                }
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Success))
            } catch (e: Throwable) {
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Fail(e)))
            } finally {
                effect(DeviceComposeContract.Effect.LoadV2(UIState.Idle))
            }
        }
    }

    /**
     * Clearing here also clears the manager for any other live instance, because the field is
     * shared.
     */
    override fun onCleared() {
        super.onCleared()
        deviceManager.clear()
    }
}
