/*
 * Turns device-page actions into work against the device and the server, and reports the results
 * back as more actions. process routes each DeviceAction to a handler, and each handler launches a
 * coroutine in the given scope. The handlers run network or device calls on Dispatchers.IO and
 * report their progress through LoadUiState dispatches, most of them ending in Idle. Init starts a
 * collector that joins the shared device flow with otaInfo and dispatches a rebuilt state as
 * Loaded, so firmware checks and upgrade progress reach the page by writing otaInfo. Loads and
 * upgrades keep their jobs in fields, so a newer request cancels the older one.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import com.pelralia.ns.UserHolder
import com.pelralia.ns.compose.ui.device.vm.DeviceComposeContract
import com.pelralia.ns.compose.ui.device.vm.OtaDownPublisher
import com.pelralia.ns.compose.ui.device.vm.OtaResultListener
import com.pelralia.ns.compose.ui.device.vm.OtaTimeoutWatcher
import com.pelralia.ns.compose.ui.device.vm.OtaUpgradeTarget
import com.pelralia.ns.compose.ui.device.vm.checkError
import com.pelralia.ns.compose.ui.device.vm.loadExtra
import com.pelralia.ns.ui.device.stove.data.OtaData
import kotlin.jvm.internal.Ref
import com.pelralia.ns.compose.ui.device.vm.deleteDevice
import com.pelralia.ns.compose.ui.device.vm.publishSiJiHenWen
import com.pelralia.ns.compose.ui.device.vm.publishSwitch
import com.pelralia.ns.compose.ui.device.vm.setCycleIntent
import com.pelralia.ns.compose.ui.device.vm.setTempIntent
import com.pelralia.ns.compose.ui.device.vm.updateDeviceName
import com.pelralia.ns.compose.ui.device.vo.isOnline
import com.pelralia.ns.data.model.DeviceOperationException
import com.pelralia.ns.compose.ui.device.vm.DeviceComposeViewModel
import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.CenterIndicatorData
import com.pelralia.ns.compose.ui.device.vo.DeviceFeatureData
import com.pelralia.ns.compose.ui.device.vo.DeviceIndicatorData
import com.pelralia.ns.compose.ui.device.vo.DeviceInfo
import com.pelralia.ns.compose.ui.device.vo.OTAPageState
import com.pelralia.ns.compose.ui.device.vo.ProgressData
import com.pelralia.ns.compose.ui.device.vo.TipsData
import com.pelralia.ns.compose.ui.device.vo.value
import com.pelralia.ns.data.getAssetsHtmlForSPlusHeating
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.data.model.isCycle
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.devicemanager.SPlusProps
import com.pelralia.ns.data.module.mqtt.tsl.splus.errorCode
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.repository.ProductRepositoryX
import com.pelralia.ns.data.repository.ota.OTAManager
import com.pelralia.ns.ui.device.splus.vo.UIState
import com.syrafen.mvi.MVIMiddleware
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlin.random.Random

class DeviceMiddleware : MVIMiddleware<DeviceState, DeviceAction>(), OtaUpgradeTarget {

    /**
     * The running load. doLoad replaces it, CancelLoad cancels it, and isLatestLoad compares
     * against it so that only the newest load reports states.
     */
    private var doLoadJob: Job? = null
    /**
     * Required by OtaUpgradeTarget. It is created on first access.
     */
    override val otaManager: OTAManager by lazy { OTAManager() }
    // the firmware check's result and the upgrade's progress (null before the first check); doInit shows it
    private val otaInfo = MutableStateFlow<OTAPageState?>(null)
    /**
     * The running upgrade. Starting another upgrade cancels it together with the listener and
     * timeout watcher it launched as children.
     */
    private var upgradeJob: Job? = null
    /**
     * Calls no suspend function itself. Every handler that does work launches in coroutineScope,
     * so process returns at once, and several actions can run at the same time.
     */
    override fun process(
        state: DeviceState,
        action: DeviceAction,
        coroutineScope: CoroutineScope
    ) {
        when (action) {
            DeviceAction.Init -> {
                doInit(coroutineScope, state)
            }

            is DeviceAction.DeleteDevice -> doDeleteDevice(coroutineScope)
            is DeviceAction.Load -> {
                doLoad(coroutineScope)
            }

            is DeviceAction.LoadExtra -> doLoadExtra(coroutineScope)
            is DeviceAction.SetCycle -> doSet(coroutineScope, state) {
                setCycleIntent(DeviceComposeContract.Intent.SetCycle(action.param))
            }
            is DeviceAction.SetDeviceName -> doSetDeviceName(coroutineScope, action.name)
            is DeviceAction.SetOTA -> doOta(coroutineScope, state, action.param)
            is DeviceAction.SetSiJiHenWen -> doSet(coroutineScope, state) {
                publishSiJiHenWen(DeviceComposeContract.Intent.SetSiJiHenWen(action.param))
            }
            is DeviceAction.SetSwitch -> doSet(coroutineScope, state) {
                publishSwitch(DeviceComposeContract.Intent.SetSwitch(action.param))
            }
            is DeviceAction.SetTemp -> doSet(coroutineScope, state) {
                setTempIntent(DeviceComposeContract.Intent.SetTemp(action.param))
            }
            is DeviceAction.LoadUiState -> {}
            // Cancels the current load but leaves doLoadJob set. isLatestLoad still matches that
            // job, so the cancelled load reports Fail and then Idle.
            DeviceAction.CancelLoad -> doLoadJob?.cancel()
            is DeviceAction.Loaded -> {}
        }
    }


    private fun doLoad(scope: CoroutineScope) {
        // 先取消上一次加载
        doLoadJob?.cancel()
        doLoadJob = null

        // Without a device nothing runs; only the finally block's Idle is sent. With a device, the
        // wait before loadDevice is 500 ms plus Random.nextLong(2000), so 500 to 2499 ms.
        doLoadJob = scope.launch {
            try {
                DeviceComposeViewModel.deviceManager.wrapperDeviceFlow.value?.device?.let { d ->
                    dispatch(DeviceAction.LoadUiState(UIState.Processing(0)))
                    withContext(Dispatchers.IO) {
                        delay(500 + Random.nextLong(2000L))
                        // 获取设备详情
                        loadDevice(d)
                    }
                } ?: Unit
            } catch (e: Throwable) {
                // Cancelling a running load also lands here, because cancellation is thrown as a
                // Throwable; a load replaced by a newer one dispatches nothing.
                if (isLatestLoad(coroutineContext[Job])) dispatch(DeviceAction.LoadUiState(UIState.Fail(e)))
            } finally {
                // 统一处理加载状态到Idle
                if (isLatestLoad(coroutineContext[Job])) dispatch(DeviceAction.LoadUiState(UIState.Idle))
            }
        }
    }

    /**
     * A load counts as the newest when no job is recorded or when it is the recorded one. For
     * example, load A is cancelled by load B, so doLoadJob becomes B: A's catch and finally find A
     * !== B and stay silent.
     */
    private fun isLatestLoad(job: Job?): Boolean = doLoadJob == null || doLoadJob === job

    /**
     * Sends one setting to the device, as DeviceComposeViewModel does: refused while the device is
     * offline or reports a fault.
     */
    private fun doSet(scope: CoroutineScope, state: DeviceState, setting: suspend () -> Boolean) {
        // checkError throws before Processing is sent, so a refused setting goes straight to Fail
        // and then Idle. A setting that returns false is turned into an exception so that it
        // reaches Fail the same way.
        scope.launch {
            try {
                state.state.checkError()
                dispatch(DeviceAction.LoadUiState(UIState.Processing(1)))
                if (!withContext(Dispatchers.IO) { setting() }) {
                    throw IllegalStateException("发送失败")
                }
                dispatch(DeviceAction.LoadUiState(UIState.Success))
            } catch (e: Throwable) {
                dispatch(DeviceAction.LoadUiState(UIState.Fail(e)))
            } finally {
                dispatch(DeviceAction.LoadUiState(UIState.Idle))
            }
        }
    }

    /**
     * Renames the device on the server, then loads it again.
     */
    private fun doSetDeviceName(scope: CoroutineScope, name: String) {
        // A missing device only yields Idle, because the finally block still runs after
        // return@launch. A rename that returns false sends no Fail.
        scope.launch {
            try {
                val device = DeviceComposeViewModel.deviceManager.wrapperDeviceFlow.value?.device ?: return@launch
                dispatch(DeviceAction.LoadUiState(UIState.Processing(1)))
                val updated = withContext(Dispatchers.IO) { updateDeviceName(UserHolder.sToken, device.mac, name) }
                // The new load is only started here. This coroutine's Idle follows immediately,
                // and the load then sends its own Processing and Idle.
                if (updated) doLoad(scope)
            } catch (e: Throwable) {
                dispatch(DeviceAction.LoadUiState(UIState.Fail(e)))
            } finally {
                dispatch(DeviceAction.LoadUiState(UIState.Idle))
            }
        }
    }

    private fun doDeleteDevice(scope: CoroutineScope) {
        // As with renaming, a missing device yields only Idle. A refused delete becomes an
        // exception so that it is shown as Fail.
        scope.launch {
            try {
                val device = DeviceComposeViewModel.deviceManager.wrapperDeviceFlow.value?.device ?: return@launch
                dispatch(DeviceAction.LoadUiState(UIState.Processing(1)))
                if (!withContext(Dispatchers.IO) { deleteDevice(UserHolder.sToken, device.mac) }) throw IllegalStateException("删除失败")
                dispatch(DeviceAction.LoadUiState(UIState.Success))
            } catch (e: Throwable) {
                dispatch(DeviceAction.LoadUiState(UIState.Fail(e)))
            } finally {
                dispatch(DeviceAction.LoadUiState(UIState.Idle))
            }
        }
    }

    /**
     * Checks the device's firmware with the OTA host, as DeviceComposeViewModel.doLoadExtra does.
     */
    private fun doLoadExtra(scope: CoroutineScope) {
        // Without a device nothing is launched. The version is read before launching, so the check
        // uses the props as they are when the action arrives.
        val wrapperDevice = DeviceComposeViewModel.deviceManager.wrapperDeviceFlow.value ?: return
        val oldVersion = with(SPlusProps) { wrapperDevice.props.tryGetVersion() }
        scope.launch {
            try {
                val data = withContext(Dispatchers.IO) { loadExtra(this@DeviceMiddleware, wrapperDevice.device, oldVersion) }
                // Writing otaInfo makes doInit's combined flow emit again, which is how the result
                // reaches the page. On success no LoadUiState is dispatched at all.
                otaInfo.value = when (data) {
                    is OtaData.Latest -> OTAPageState.Latest(data.version)
                    is OtaData.Upgrade -> OTAPageState.Upgrade(data.version, data.value.version)
                }
            } catch (e: Throwable) {
                dispatch(DeviceAction.LoadUiState(UIState.Fail(e)))
                dispatch(DeviceAction.LoadUiState(UIState.Idle))
            }
        }
    }

    /**
     * Upgrades the firmware as DeviceComposeViewModel.doOta does, through the same pieces: fota over MQTT, the
     * device's otaResult reported to the OTA host and the success shown a minute later, a timeout after 300 s.
     */
    private fun doOta(scope: CoroutineScope, state: DeviceState, param: OTAPageState.Upgrade) {
        // Order matters from here on. effectOTA(Processing(0)) turns the Upgrade offer in otaInfo
        // into Upgrading at 0 before any listener can report progress.
        upgradeJob?.cancel()
        val todoVersion = param.todoVersion
        upgradeJob = scope.launch {
            // The Ref is handed to the listener before its element is filled. This lets the
            // listener reach the watcher job assigned two lines below through the Ref, not through
            // a copy.
            val handler = Ref.ObjectRef<Job?>()
            try {
                val device = DeviceComposeViewModel.deviceManager.wrapperDeviceFlow.value?.device ?: return@launch
                // Checks the state captured when the action arrived, not the latest one.
                if (!state.state.uiStatus.isOnline()) {
                    throw DeviceOperationException(code = -1, message = "设备离线")
                }
                effectOTA(UIState.Processing(0), todoVersion)
                // Both the listener and the watcher are children of upgradeJob, so cancelling that
                // job also stops them.
                launch { OtaResultListener(handler, this@DeviceMiddleware, device, todoVersion).run() }
                handler.element = launch { OtaTimeoutWatcher(this@DeviceMiddleware, todoVersion, Ref.LongRef()).run(this) }
                // A failed publish stops the timeout watcher and reports Fail, then Idle, for this
                // version.
                if (!withContext(Dispatchers.IO) { OtaDownPublisher(true).run() }) {
                    handler.element?.cancel()
                    effectOTA(UIState.Fail(IllegalStateException("发送失败$todoVersion")), todoVersion)
                    effectOTA(UIState.Idle, todoVersion)
                }
            } catch (e: Throwable) {
                // Any throw, including the offline check, ends the same way. The message carries
                // the exception and the version.
                handler.element?.cancel()
                effectOTA(UIState.Fail(IllegalStateException("升级错误$e $todoVersion")), todoVersion)
                effectOTA(UIState.Idle, todoVersion)
            }
        }
    }

    /**
     * The upgrade's [uiState] on the page's OTA state, as DeviceComposeViewModel.effectOTA: progress while upgrading,
     * the new version on success; a failure is told as the page tells one.
     */
    override fun effectOTA(uiState: UIState, todoVersion: String) {
        // effectOTA maps a state to the page as follows. If otaInfo holds Upgrade("1.0", "1.2"),
        // Processing(40) gives Upgrading("1.0", "1.2", 40). A later Processing(70) only changes
        // the progress, and Success gives Latest("1.2"). Processing while otaInfo holds null or
        // Latest changes nothing. Fail and Idle also leave otaInfo as it is.
        otaInfo.update { ota ->
            when {
                uiState is UIState.Processing && ota is OTAPageState.Upgrade ->
                    OTAPageState.Upgrading(ota.curVersion, ota.todoVersion, uiState.progress)
                uiState is UIState.Processing && ota is OTAPageState.Upgrading -> ota.copy(progress = uiState.progress)
                uiState == UIState.Success && ota is OTAPageState.Upgrading -> OTAPageState.Latest(ota.todoVersion)
                else -> ota
            }
        }
        // Progress is shown only through otaInfo. Success, Fail and Idle are also sent to the page
        // as LoadUiState.
        if (uiState !is UIState.Processing) dispatch(DeviceAction.LoadUiState(uiState))
    }

    /**
     * coroutineScope waits for both requests. If either one throws, the other is cancelled and the
     * exception reaches doLoad's catch, so the device is left unchanged.
     */
    internal suspend fun loadDevice(device: Device) {
        // 获取设备详情
        val sToken = UserHolder.sToken
        val mac = device.mac

        // 设备详情与产品信息并行加载
        coroutineScope {
            // 设备详情
            val deviceDetailResult = async {
                DeviceRepositoryX.deviceDetail(
                    sToken,
                    mac,
                    device.from.value,
                    device.repeatType,
                    device,
                )
            }

            // 产品信息
            val productResult = async {
                ProductRepositoryX.getProductByMac(
                    sToken,
                    mac
                )
            }

            // 获取设备详情
            val d1 = deviceDetailResult.await()
            val p1 = productResult.await()

            // 更新设备
            val d2 = d1.copy(
                cycleAble = p1.isCycle(),
                productName = p1.name,
            )
            // 更新设备
            DeviceComposeViewModel.deviceManager.updateDevice(d2)
        }

    }

    // ------------------------------------------------------------------------------------------
    private fun doInit(scope: CoroutineScope, state: DeviceState) {
        // collectLatest drops the rebuild for a value once a newer pair arrives. A throw ends the
        // collection for good, and after that no further Loaded is dispatched.
        scope.launch {
            try {
                // A null device maps to a null pair and is skipped, so no state is built until a
                // device exists.
                DeviceComposeViewModel.deviceManager.wrapperDeviceFlow.combine(otaInfo) { d, ota -> d?.to(ota) }.collectLatest {
                    it?.let { (wrapperDevice, ota) ->
                        with(SPlusProps) {
                            val curProps = wrapperDevice.props
                            val dd = wrapperDevice.device
                            val connectStatus = wrapperDevice.connectStatus
                            val deviceStatus = curProps.toDeviceStatusCommon()
                            // 获取温度
                            val curTemp = curProps.tryGetTemperatureCommon()
                            // 错误码
                            val errorInfo = curProps.tryGetErrorInfoForHeating()
                            // A code above 0 counts as a fault. For example, code 12 gives
                            // TipsData(productKey, "故障代码12", "12") and sets anXin to false, while
                            // 0 or less gives TipsData.EMPTY and anXin true.
                            val errorCode = errorInfo.errorCode()
                            val productKey = dd.parseProduct().key
                            // 故障 tip
                            val tipsData: TipsData = if (errorCode > 0) {
                                TipsData(
                                    productKey,
                                    "故障代码" + errorCode,
                                    errorCode.toString(),
                                )
                            } else {
                                TipsData.EMPTY
                            }
                            // 四季恒温
                            val siJi = curProps.tryGetSiJiHengWen()
                            // 安心指示
                            val anXin = errorInfo.errorCode() <= 0
                            // 火焰
                            val currentOn = curProps.tryGetHeatingStatus()
                            // 循环
                            val cycle = curProps.tryGetCycle()
                            // 预约
                            val yuYue = curProps.tryGetYuYueOn()

                            // Every rebuild copies the state captured at Init, so fields not set
                            // here keep their Init values rather than the latest ones.
                            val vo = state.state.copy(
                                connectStatus,
                                productKey,
                                dd.mac,
                                dd.nickName,
                                DeviceInfo(
                                    productKey,
                                    dd.mac,
                                    dd.nickName,
                                    dd.productName,
                                    getAssetsHtmlForSPlusHeating(),
                                    dd.appType()
                                ),
                                // the check's offer and a running upgrade stay; else the version the device reports
                                ota?.takeUnless { o -> o is OTAPageState.Latest }
                                    ?: OTAPageState.Latest(curProps.tryGetVersion(dd.version)),
                                deviceStatus,
                                dd.getDisplayName(),
                                ProgressData(curTemp, 48, 32),
                                tipsData,
                                generateActionDefault().map {
                                    // Exhaustive over DeviceFeatureData, so adding a feature
                                    // requires a branch here. Select is always shown as open.
                                    val isOn = when (it.deviceFeature) {
                                        DeviceFeatureData.SiJiHenWen -> siJi
                                        DeviceFeatureData.XunHuan -> cycle
                                        DeviceFeatureData.YuYue -> yuYue
                                        DeviceFeatureData.Select -> true
                                    }
                                    it.copy(uiStatus = deviceStatus, open = isOn)
                                }.toImmutableSet().toImmutableList(),
                                generateIndicatorDefault().map {
                                    // Exhaustive over DeviceIndicatorData, as for the actions
                                    // above. The flame follows the heating status, and anXin
                                    // follows the absence of a fault.
                                    val isOn = when (it.indicator) {
                                        DeviceIndicatorData.Flame -> currentOn
                                        DeviceIndicatorData.SiJiHenWen -> siJi
                                        DeviceIndicatorData.AnXinZhiShi -> anXin
                                    }
                                    it.copy(uiStatus = deviceStatus, open = isOn)
                                }.toImmutableSet().toImmutableList(),
                                0,
                                0,
                                deviceStatus.getSwitch().value,
                            )

                            // The new state reaches the page only as this Loaded action.
                            dispatch(DeviceAction.Loaded(vo))
                        }
                    } ?: Unit
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds one closed BottomActionData per DeviceFeatureData constant. doInit then sets its
     * status and whether it is open.
     */
    internal fun generateActionDefault(): ImmutableList<BottomActionData> = DeviceFeatureData.values().map {
        BottomActionData(it)
    }.toImmutableSet().toImmutableList()

    /**
     * Builds one CenterIndicatorData per DeviceIndicatorData constant, and doInit then fills them
     * in. Passing the list through a set collapses equal entries into one.
     */
    internal fun generateIndicatorDefault(): ImmutableList<CenterIndicatorData> = DeviceIndicatorData.values().map {
        CenterIndicatorData(it)
    }.toImmutableSet().toImmutableList()


}
