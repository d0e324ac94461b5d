/*
 * Runs a Wi‑Fi provisioning run and a follow-up device add, and folds both into one page state.
 * handleIntent starts or stops provisioning through ConfigWiFiLite, requests an add, or sets the
 * page directly. The init block collects ConfigWiFiLite.mSuccess for the ViewModel's lifetime,
 * moves the step state forward and publishes found devices. For the first P3 step of a run it
 * sends StartAdd itself. add stores the device in the SavedStateHandle and signals a channel; the
 * add pipeline reads the device back, runs AddDeviceUseCase and maps its states to pages, but only
 * while addDeviceFlow has a subscriber.
 */
package com.pelralia.ns.ui.product.vm

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.pelralia.ns.App
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.ConfigWifiRequest
import com.pelralia.ns.data.model.DeviceFound
import com.pelralia.ns.data.module.socket.ConfigWiFiLite
import com.pelralia.ns.data.module.socket.Status
import com.pelralia.ns.data.usecase.product.AddDeviceParam
import com.pelralia.ns.data.usecase.product.AddDeviceUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn

class AddDeviceViewModel(private val savedStateHandle: SavedStateHandle) : IntentViewModel<AddDeviceViewModel.ActionIntent>() {

    companion object {
        private const val DEBUG = false

        private const val DEVICE = "addDevice"

        private fun logger(msg: String, subTag: String) {
            LogUtil.i(msg, subTag, "_addDevice_")
        }

        /**
         * 配网时长1分30秒
         */
        const val CONFIG_TIMEOUT = 1000L * 90

        /**
         * 添加设备时长60秒
         */
        const val ADD_TIMEOUT = 1000L * 60
    }

    sealed class Page {
        object Idle : Page()
        object Searching : Page()
        object SearchSuccess : Page()
        data class SearchFail(val error: String) : Page()
        object Adding : Page()
        object AddSuccess : Page()
        object AddFail : Page()
    }

    //页面状态
    private val _page = MutableStateFlow<Page>(Page.Idle)
    /**
     * Emitting a value equal to the current one does not notify collectors again, so repeated
     * SearchSuccess emissions from several P3 or Success events show up once.
     */
    val page = _page.stateIn(viewModelScope, SharingStarted.Eagerly, Page.Idle)

    //搜索设备描述
    private val _searchInfo = MutableStateFlow<String>("")
    val searchInfo = _searchInfo.stateIn(viewModelScope, SharingStarted.Eagerly, "")

    fun changedSearchInfo(msg: String) {
        _searchInfo.value = msg
    }

    /**
     * 对外Intent
     */
    sealed class ActionIntent : IntentViewModel.IIntent {
        object StartConfig : ActionIntent()
        data class StartAdd(val device: DeviceFound? = null) : ActionIntent()
        data class Page(val page: AddDeviceViewModel.Page) : ActionIntent()
        object StopConfig : ActionIntent()
    }

    //内部添加设备触发
    private val addDeviceTrigger = Channel<Unit>(Channel.UNLIMITED)
    /**
     * Bound to viewModelScope and shut down with exit() in onCleared.
     */
    private val mAddDeviceUseCase = AddDeviceUseCase(viewModelScope)
    private val toAddDevice = savedStateHandle.getLiveData<DeviceFound>(DEVICE).asFlow()
    private val closeAddDeviceTrigger = Channel<Unit>(Channel.CONFLATED)

    @OptIn(ExperimentalCoroutinesApi::class, kotlinx.coroutines.FlowPreview::class)
    private val _addDevice = addDeviceTrigger.receiveAsFlow().flatMapConcat {
        // add writes this key before it signals the channel, so the read sees the device from the
        // latest StartAdd that carried one.
        val device = savedStateHandle.get<DeviceFound>(DEVICE)
        // flatMapConcat runs each trigger's use-case flow to completion before it takes the next
        // trigger, and triggers queue in the unlimited channel. Because shareIn uses
        // WhileSubscribed, this upstream and its page updates run only while addDeviceFlow is
        // collected; receiveAsFlow lets the channel be collected again after a restart.
        mAddDeviceUseCase(
            AddDeviceParam(
                device!!
            )
        )
    }.onEach {
        // Start maps to Adding, Success(true) to AddSuccess, and Success(false) or Fail to
        // AddFail; Idle, Progress and Completed leave the page unchanged.
        when (it) {
            ActionState.Idle -> {

            }
            is ActionState.Start -> {
                _page.emit(Page.Adding)
            }
            is ActionState.Progress -> {
            }
            ActionState.Completed -> {
            }
            is ActionState.Success -> {
                if (it.data) {
                    _page.emit(Page.AddSuccess)
                } else {
                    _page.emit(Page.AddFail)
                }
            }
            is ActionState.Fail -> {
                _page.emit(Page.AddFail)
            }
        }
    }
    //添加设备回调
    val addDeviceFlow: Flow<ActionState<Boolean>> = _addDevice.shareIn(
        viewModelScope,
        SharingStarted.WhileSubscribed()
    )

    /**
     * 配网发现的设备
     */
    private val _configWifiFlowX = MutableSharedFlow<DeviceFound>()

    //对外暴露
    val configWifiFlowX: Flow<DeviceFound> = _configWifiFlowX

    private val _list = mutableListOf<DeviceFound>()
    /**
     * Exposes the same list instance, so callers see the clear done by startConfigX.
     */
    val list: MutableList<DeviceFound> = _list

    /**
     * 配网步骤状态
     */
    private val _configWifiStatusStep = MutableStateFlow<Status.Step>(Status.Step.Searching)

    //对外暴露
    val configWifiStatusStep: Flow<Status.Step> = _configWifiStatusStep

    //监听配网修改页面状态
    init {
        // flowOn affects only the upstream mSuccess flow; the onEach body runs in the launchIn
        // scope.
        ConfigWiFiLite.mSuccess.flowOn(Dispatchers.Main).onEach {
            when (it) {
                Status.Idle -> {
                    _page.emit(Page.Searching)
                }

                is Status.Step -> {
                    //更新状态步骤
                    if (it.level > _configWifiStatusStep.value.level) {
                        // Steps only move forward. With the current level at 2, an incoming step
                        // of level 1 or 2 is ignored.
                        _configWifiStatusStep.value = it
                    }
                    if (it is Status.Step.P3) {
                        // The device's mac is taken from the step's bssid.
                        val device = DeviceFound(name = it.name, mac = it.bssid)
                        //消息Flow输出
                        _configWifiFlowX.emit(device)
                        //控制持续配网
                        if (_list.isEmpty()) {
                            // Within this class the list holds at most one device. It gates the
                            // automatic add, so only the first P3 after startConfigX triggers one.
                            // Later P3 devices are still emitted on configWifiFlowX.
                            _list.add(device)
                            //配网后1秒再开始添加
                            delay(1000)
                            // The delay suspends this collector, so later mSuccess events wait
                            // about a second. SearchSuccess is emitted only after the add has been
                            // requested.
                            sendIntent(
                                ActionIntent.StartAdd(device)
                            )
                        }

                        _page.emit(Page.SearchSuccess)
                    }
                }

                is Status.Success -> {
                    // Success publishes the device but, unlike P3, never triggers an add.
                    _configWifiFlowX.emit(DeviceFound(name = it.name, mac = it.bssid))
                    _page.emit(Page.SearchSuccess)
                }

                Status.WholeTimeout -> {
                    //超时
                    _page.emit(Page.SearchFail("搜索超时"))
                }

                is Status.PerTimeout -> {
                }

                else -> Unit
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Launched so that handleIntent returns without waiting on the emit.
     */
    private fun toPage(page: Page) {
        viewModelScope.launch {
            _page.emit(page)
        }
    }

    private fun startConfig() {
        BleViewModel.addLog01("配网 ." + ConfigInfoHolder)
        // Builds the request from ConfigInfoHolder's ssid, bssid and password, in that order.
        startConfigX(
            ConfigWifiRequest(
                ConfigInfoHolder.ssid,
                ConfigInfoHolder.bssid,
                ConfigInfoHolder.password
            )
        )
    }

    private fun startConfigX(request: ConfigWifiRequest) {
        viewModelScope.launch {
            //清空上次搜索记录
            _searchInfo.value = ""
            // Clearing the list reopens the one-add-per-run gate.
            _list.clear()
            //清除前次配网
            stopConfigX()
            // Resetting the step means the level check compares against NaN instead of the
            // previous run's last step.
            _configWifiStatusStep.emit(Status.Step.NaN)
            ConfigWiFiLite.apply {
                init(App.CONTEXT)
                //触发配网
                startConfig(request)
            }
        }
    }

    private fun stopConfigX() {
        ConfigWiFiLite.stopServer()
    }

    /**
     * Stops provisioning and the add use case when the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        stopConfigX()
        mAddDeviceUseCase.exit()
    }

    /**
     * 添加设备
     */
    private fun add(device: DeviceFound?) {
        closeAddDeviceTrigger.close()
        if (null != device) {
            logger("add $device", "configWifi")
            //控制逻辑顺序
            savedStateHandle[DEVICE] = device
        }
        // With an UNLIMITED channel, trySend does not suspend and queues the trigger even if no
        // one is collecting addDeviceFlow yet.
        addDeviceTrigger.trySend(Unit)
    }

    /**
     * Each intent maps to one private action. Only Page bypasses provisioning and sets the page
     * directly.
     */
    override suspend fun handleIntent(intent: ActionIntent) {
        when (intent) {
            ActionIntent.StartConfig -> {
                startConfig()
            }
            is ActionIntent.StartAdd -> {
                add(intent.device)
            }
            is ActionIntent.Page -> {
                toPage(intent.page)
            }
            ActionIntent.StopConfig -> {
                stopConfigX()
            }
        }
    }
}
