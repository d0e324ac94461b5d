/*
 * Drives the electric heater screen. A single device stream from DeviceStore.current is
 * deduplicated into deviceFlow, and each UI section gets its own StateFlow derived from it by one
 * of the flow classes in this package. Intents arrive in handleIntent and mostly become MQTT
 * property publishes through doSets, or an appointment publish through doSetYuYue; both share the
 * mSetting flag, so one write runs at a time, and both report Start, Success or Fail, then
 * Complete on sEffect. Init runs the top-level loadData, which starts MQTT while it fetches device
 * detail and product info, then pushes the result into DeviceStore. LoadOta asks the OTA manager
 * and publishes the answer on otaEffect and the OTA state.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.model.DeviceOperationException
import com.pelralia.ns.data.model.isElectC3
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import androidx.lifecycle.viewModelScope
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.manager.publishAddOrUpdateAppointment
import com.pelralia.ns.data.module.mqtt.manager.publishProperties
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass.Power
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass.PowerValue
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass.Switch
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass.SwitchValue
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass.Temperature
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass.WorkMode
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass.WorkModeValue
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass
import com.pelralia.ns.data.parseException
import com.pelralia.ns.data.repository.ota.OTAManager
import com.pelralia.ns.ui.device.elect.LevelItem
import com.pelralia.ns.ui.device.elect.vo.BottomAction
import com.pelralia.ns.ui.device.elect.vo.ElectError
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.data.getVersionExt
import com.pelralia.ns.ui.device.stove.mvi.CurrentStoveDeviceX
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import java.util.concurrent.atomic.AtomicBoolean
import com.pelralia.ns.data.model.Device
import kotlinx.coroutines.CoroutineScope
import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.isCycle
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.tsl.TslMap
import com.pelralia.ns.data.usecase.device.DeviceDetailUseCase
import com.pelralia.ns.data.repository.ota.checkUpdateExt
import kotlin.random.Random
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.repository.ProductRepositoryX
import com.pelralia.ns.ui.device.stove.data.WrapperData
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract.State.UpgradeState

/**
 * Receiver form of checkMode with the same result: null when settings may change, otherwise the
 * exception to show.
 */
fun StoveDevice.checkModeExt(): DeviceOperationException? {
    return checkMode(this)
}


// Returns an error when the current work mode does not allow changing settings, otherwise null.
fun checkMode(stoveDevice: StoveDevice): DeviceOperationException? {
    val provider = DeviceStore.current.provider
    val workMode = provider.tryGetWorkMode(stoveDevice)
    var errorStr: String? = null
    // The current work mode picks the outcome. M0 leaves errorStr null, M1 to M3 always block, and
    // M4 blocks only when the device isElectC3, so on other models M4 returns null just like M0.
    when (ElectHeaterPropertyClass.WorkModeValue.from(workMode)) {
        ElectHeaterPropertyClass.WorkModeValue.M0_JiRe -> {
        }
        ElectHeaterPropertyClass.WorkModeValue.M1_YiJun -> errorStr = "抑菌模式已开启，暂不可设置"
        ElectHeaterPropertyClass.WorkModeValue.M2_JieNeng -> errorStr = "节能模式已开启，暂不可设置"
        ElectHeaterPropertyClass.WorkModeValue.M3_ZenRong -> errorStr = "增容模式已开启，暂不可设置"
        ElectHeaterPropertyClass.WorkModeValue.M4_SuRe -> if (stoveDevice.device.isElectC3()) {
            errorStr = "速热开启中，不可设置"
        }
    }
    // Every blocking mode yields code -1 with its own message; for example, a device in M2 returns
    // an exception that carries the M2 text.
    return if (errorStr != null) {
        DeviceOperationException(-1, errorStr)
    } else {
        null
    }
}

class ElectHeatingViewModel : IntentViewModel<ElectContract.Intent>() {

    companion object {
        /**
         * Shared by every instance, so sendAppointment from any caller reaches the init collector
         * of each live view model. With no replay or buffer, an appointment sent while no instance
         * collects is dropped, and emit suspends until the current subscribers take it.
         */
        private val setAppointmentEvent = MutableSharedFlow<Appointment>()

        @JvmStatic
        suspend fun sendAppointment(appointment: Appointment) {
            setAppointmentEvent.emit(appointment)
        }
    }

    /**
     * Internal so the top-level loadData can post load effects. It has no replay, so effects
     * emitted before the screen collects are lost.
     */
    internal val sEffect = MutableSharedFlow<ElectContract.Effect>()
    val effect = sEffect.asSharedFlow()

    /**
     * The root of every other StateFlow here. WhileSubscribed stops the upstream when nobody
     * collects but keeps the last value. Until the first collection the value is null, and then
     * doSets and doSetYuYue return silently and doCheckOta emits only Complete.
     */
    val deviceFlow: StateFlow<StoveDevice?> = DeviceStore.current.currentStoveDeviceFlow
        .mapDevice()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val titleFlow: StateFlow<Pair<UiStatus, String>?> = deviceFlow.mapTitle()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val curTempFlow: StateFlow<Triple<UiStatus, Triple<Int, Int, Int>, Boolean>?> = deviceFlow.mapCurTemp()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val rssiFlow: StateFlow<Pair<UiStatus, Int>?> = deviceFlow.mapRssi()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val yieldFlow: StateFlow<Pair<UiStatus, Pair<Int, List<LevelItem>>>?> = deviceFlow.mapYield()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val state0001Flow: StateFlow<Pair<UiStatus, Boolean>?> = deviceFlow.mapState0001()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val state0002Flow: StateFlow<Pair<UiStatus, Boolean>?> = deviceFlow.mapState0002()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val state0003Flow: StateFlow<Pair<UiStatus, Boolean>?> = deviceFlow.mapState0003()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val leftAndRightFlow: StateFlow<Pair<UiStatus, Boolean>?> = deviceFlow.mapLeftAndRight()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val switchFlow: StateFlow<Pair<UiStatus, Boolean>?> = deviceFlow.mapSwitch()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val suReFlow: StateFlow<Pair<UiStatus, Boolean>?> = deviceFlow.mapSuRe()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val featureFlow: StateFlow<Pair<UiStatus, List<BottomAction>>?> = deviceFlow.mapFeature()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    /**
     * checkError reads this value, so a write is refused unless this flow has produced a pair
     * whose error is ElectError.Off. While the flow is uncollected, every doSets and doSetYuYue
     * ends in Fail.
     */
    val errorFlow: StateFlow<Pair<UiStatus, ElectError>?> = deviceFlow.mapError()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    /**
     * Built on first access, which is the first checkOta call.
     */
    internal val otaManager: OTAManager by lazy { ElectHeatingViewModelOtaManagerFactory() }


    private val _otaEffect = MutableSharedFlow<StoveOtaContract.Effect>()
    val otaEffect = _otaEffect.asSharedFlow()
    /**
     * Written only by doCheckOta after a check returns normally. messageFlow is derived from it
     * through OtaStateFlow and then ElectHeatingViewModelMap15, which also receives this view
     * model.
     */
    private val _otaState = MutableStateFlow<StoveOtaContract.State.UpgradeState?>(null)
    private val otaState = _otaState.asStateFlow()
    private val _messageFlow = otaState.mapOtaMessage()
    /**
     * Not shared: each collector runs the mapping chain on its own and deduplicates only its own
     * emissions.
     */
    val messageFlow: Flow<Pair<Int, UiStatus>> = _messageFlow.mapMessage(this).distinctUntilChanged()

    /**
     * A getter, so DeviceStore.current is looked up again on every access rather than captured
     * once.
     */
    val onLineEvent: Flow<Boolean> get() = DeviceStore.current.onLineFlow

    /**
     * Set inside the launched write and cleared in its finally block after the 1200 ms pause.
     * While it is set, further doSets and doSetYuYue calls return at once, and their requests are
     * dropped, not queued.
     */
    private val mSetting = AtomicBoolean(false)

    init {

        // runCatching keeps a failing sendIntent from ending this collection, so later
        // appointments are still forwarded.
        setAppointmentEvent.onEach {
            runCatching { sendIntent(ElectContract.Intent.SetYuYue(it)) }
                .onFailure(Throwable::printStackTrace)
        }
            .launchIn(viewModelScope)
    }


    private fun debug() {
        viewModelScope.launch { debugLoop() }

    }

    /**
     * Every setting intent passes checkPower true except SetSwitch, so switching stays possible
     * when the UI status is PowerOff.
     */
    override suspend fun handleIntent(intent: ElectContract.Intent) {
        when (intent) {
            is ElectContract.Intent.Init -> {
                loadData(intent.device)
            }

            ElectContract.Intent.LoadOta -> {
                doCheckOta()
            }

            is ElectContract.Intent.SetDanShuangGuan -> {
                val value = if (intent.single) PowerValue.Single else PowerValue.Double
                doSets(true, IntProperty(Power.key, value.value))
            }

            is ElectContract.Intent.SetJieNen -> {
                // Mode toggles write the requested mode when enabling and M0 when disabling, so
                // turning off any mode sets M0 whatever mode was active.
                doSets(
                    true,
                    if (intent.enable) IntProperty(
                        WorkMode.key,
                        WorkModeValue.M2_JieNeng.value
                    ) else IntProperty(WorkMode.key, WorkModeValue.M0_JiRe.value)
                )
            }

            is ElectContract.Intent.SetSwitch -> {
                val value = if (intent.enable) SwitchValue.ON else SwitchValue.OFF
                doSets(false, IntProperty(Switch.key, value.value))
            }

            is ElectContract.Intent.SetTemp -> {
                val temp = intent.temp
                doSets(true, IntProperty(Temperature.key, temp))
            }

            is ElectContract.Intent.SetYiJun -> {
                doSets(
                    true,
                    if (intent.enable) IntProperty(
                        WorkMode.key,
                        WorkModeValue.M1_YiJun.value
                    ) else IntProperty(WorkMode.key, WorkModeValue.M0_JiRe.value)
                )
            }

            is ElectContract.Intent.SetYuYue ->{
                doSetYuYue(true, intent.appointment)
            }

            is ElectContract.Intent.SetZenRong -> {
                doSets(
                    true,
                    if (intent.enable) IntProperty(
                        WorkMode.key,
                        WorkModeValue.M3_ZenRong.value
                    ) else IntProperty(WorkMode.key, WorkModeValue.M0_JiRe.value)
                )
            }

            is ElectContract.Intent.SetSuRe -> {
                doSets(
                    true,
                    if (intent.enable) IntProperty(
                        WorkMode.key,
                        WorkModeValue.M4_SuRe.value
                    ) else IntProperty(WorkMode.key, WorkModeValue.M0_JiRe.value)
                )
            }
        }
    }

    /**
     * Uses the same guard and effect sequence as doSets but publishes an appointment. It returns
     * silently when no device is known or another write is in flight.
     */
    private fun doSetYuYue(checkPower: Boolean, appointment: Appointment){
        CurrentStoveDeviceX.si("${mSetting.get()}>>>doSetYuYue : $appointment")
        val device = deviceFlow.value?:return
        if (mSetting.get()) {
            return
        }
        viewModelScope.launch {
            // checkPower and checkError throw before Start is emitted, so a refused write produces
            // Fail and then Complete, with no Start.
            try {
                mSetting.set(true)
                if(checkPower) checkPower()
                checkError()
                val mDevice = device.device
                // Start carries an empty list because an appointment is not a property value.
                sEffect.emit(ElectContract.Effect.Set.Start(emptyList()))
                val mqttManager = DeviceStore.current.mqttManager
                // A failed publish throws into the catch below and is reported as Fail,
                // not as a crash.
                val response =
                    mqttManager.publishAddOrUpdateAppointment(
                        mDevice,
                        appointment
                    )
                if (response) {
                    CurrentStoveDeviceX.si("doSet----设置成功！延迟2000ms请求数据 $response")
                    sEffect.emit(ElectContract.Effect.Set.Success("", emptyList()))
                } else {
                    sEffect.emit(ElectContract.Effect.Set.Fail("设置失败"))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(ElectContract.Effect.Set.Fail(parseException(e)))
            } finally {
                // The pause keeps mSetting set for 1200 ms after the result, so taps in that
                // window are ignored. Complete is emitted on every path, including failure.
                delay(1200L)
                sEffect.emit(ElectContract.Effect.Set.Complete)
                CurrentStoveDeviceX.si("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<set_over")
                mSetting.set(false)
            }
        }
    }


    /**
     * Publishes one or more properties in a single MQTT call. For SetTemp with 45, Start and
     * Success both carry the single Temperature property with value 45, and Complete follows 1200
     * ms later.
     */
    private fun doSets(checkPower: Boolean, vararg values: PropertyValue) {
        fun Array<out PropertyValue>.has(sspc: SelfStovePropertyClass): Boolean {
            return filter { sspc.key == it.key }.isNotEmpty()
        }

        CurrentStoveDeviceX.si("${mSetting.get()}>>>doSets : $values")
        val device = deviceFlow.value ?: return
        // An empty vararg returns before the flag is touched, so no effects are emitted.
        if (values.isEmpty()) {
            return
        }
        if (mSetting.get()) {
            return
        }
        viewModelScope.launch {
            try {
                mSetting.set(true)
                if(checkPower) checkPower()
                checkError()
                val mDevice = device.device
                sEffect.emit(ElectContract.Effect.Set.Start(values.toList()))
                val mqttManager = DeviceStore.current.mqttManager
                val response =
                    mqttManager.publishProperties(mDevice, *values)
                if (response) {
                    CurrentStoveDeviceX.si("doSet----设置成功！延迟2000ms请求数据 $response")
                    sEffect.emit(ElectContract.Effect.Set.Success("", values.toList()))
                } else {
                    sEffect.emit(ElectContract.Effect.Set.Fail("设置失败"))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(ElectContract.Effect.Set.Fail(parseException(e)))
            } finally {
                delay(1200L)
                sEffect.emit(ElectContract.Effect.Set.Complete)
                CurrentStoveDeviceX.si("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<set_over")
                mSetting.set(false)
            }
        }
    }

    /**
     * Reads the current deviceFlow value, so it sees the state of the last collected device; only
     * PowerOff is refused here.
     */
    private fun checkPower(){
        deviceFlow.value.getUiStatus().let {
            if (it == UiStatus.PowerOff) {
                throw DeviceOperationException(-1, "设备关机")
            }
        }
    }

    /**
     * Offline is checked first, so an offline device gets the offline message rather than the
     * generic error message.
     */
    private fun checkError() {
        deviceFlow.value.getUiStatus().let {
            if (it == UiStatus.OffLine) throw DeviceOperationException(-1, "设备离线")
        }
        // Without a known error state the device is treated as not operable
        errorFlow.value.let {
            val error = it?.second
            if (error != ElectError.Off)throw DeviceOperationException(-1, App.CONTEXT.getString(R.string.toast_device_error_no_op))
        }
    }

    /**
     * Starts MQTT and loads the device detail (see the top-level loadData below).
     */
    private fun loadData(source: StoveDevice, first: Boolean = true) {
        DeviceStore.si("loadData")
        val device = source.device
        viewModelScope.launch {
            // Resolves to the top-level CoroutineScope extension below, with this coroutine as its
            // scope, so this coroutine ends only after the MQTT child that the extension launches
            // has also finished.
            loadData(this@ElectHeatingViewModel, device, source, first)
        }

    }

    /**
     * Called from a child coroutine of the top-level loadData, so MQTT starts while the detail
     * fetch is still running.
     */
    internal fun initMqtt(device: StoveDevice) {
        DeviceStore.si("initMqtt")
        DeviceStore.current.initMqtt()
    }

    /**
     * Checks the firmware against the device's current version, or against an empty string when
     * none is known. Effects come as Start, then Success after a 200 ms pause plus the check. Any
     * error is reported as Success with Latest for that version, never as a failure. Returning
     * early for a null device still reaches finally, so Complete is emitted on its own.
     */
    private fun doCheckOta() {
        viewModelScope.launch {
            var version = ""
            try {
                StoveOtaViewModel.loggerCheck("doCheckOta...")
                val stoveDevice = deviceFlow.value ?: return@launch
                val device = stoveDevice.device
                version = stoveDevice.getVersionExt() ?: ""

                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Start)

                delay(200)
                // The check runs on the IO dispatcher, and _otaState is updated only when it
                // returns normally.
                val rsp = withContext(Dispatchers.IO) { checkOta(device, version) }
                _otaState.value = StoveOtaContract.State.UpgradeState(rsp)
                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Success(rsp))

            } catch (e: Throwable) {
                e.printStackTrace()

                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Success(OtaData.Latest(version)))
            } finally {
                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Complete)
            }

        }
    }
}

private fun ElectHeatingViewModel.initMqttAfterLoadData(source: StoveDevice) {
    initMqtt(source)
}

/**
 * Emits Load.Start with a StoveDevice that has an empty property map built from the Device, then
 * runs doLoadData on IO. It follows with Success, or with Fail carrying the text from
 * parseException.
 */
internal suspend fun CoroutineScope.loadData(
    model: ElectHeatingViewModel,
    device: Device,
    source: StoveDevice,
    first: Boolean,
) {
    // Launched as a child of this scope, so MQTT setup runs alongside loading and the calling
    // coroutine waits for both.
    launch {
        model.initMqttAfterLoadData(source)
    }

    try {
        val dec = StoveDevice(device, mutableMapOf())
        model.sEffect.emit(ElectContract.Effect.Load.Start(dec))

        withContext(Dispatchers.IO) {
            model.doLoadData(device, first)
        }

        model.sEffect.emit(ElectContract.Effect.Load.Success(""))
    } catch (e: Throwable) {
        e.printStackTrace()
        model.sEffect.emit(ElectContract.Effect.Load.Fail(parseException(e)))
    } finally {
        // Complete is emitted whether loading succeeded or failed
        model.sEffect.emit(ElectContract.Effect.Load.Complete)
    }
}

/**
 * 加载设备属性。非首次加载时只更新属性。
 * @param first 是否首次加载
 */
internal suspend fun ElectHeatingViewModel.doLoadData(device: Device, first: Boolean) {
    // Reads the session token once and uses it for both requests.
    val token = UserHolder.sToken
    val mac = device.mac
    val baseDevice = withContext(Dispatchers.IO) {
        (stoveDevice(device, token))
    }
    // A failed product lookup becomes null, so loading goes on without updating the cycle flag and
    // name. A failed detail request is not caught and reaches the caller as Load.Fail.
    val result = try {
        withContext(Dispatchers.Default) {
            productCycle(token, mac)
        }
    } catch (e: Throwable) {
        null
    }
    if (result != null) {
        baseDevice.updateCycle(result.isCycle())
        baseDevice.productName = result.name
    }
    // checkDevice receives the product result even when it is null.
    val updateDevice = DeviceDetailUseCase.checkDevice(baseDevice, result)
    DeviceStore.si("doLoadData 获取成功，设置属性。")
    // The first load replaces the current device after tryInitializer. Later loads only parse
    // device.property of the passed Device, using the fetched device's product parser, and push
    // the properties. A parse result that is not a TslMap makes the cast throw, and that surfaces
    // as Load.Fail.
    if (first) {
        val newDevice = DeviceStore.current.tryInitializer(updateDevice, DeviceStore.DeviceDetailTiming.LOAD_DATA)
        DeviceStore.current.updateCurrentDevice(newDevice,"ElectHeatingViewModel::doLoadData")
    } else {
        val result = baseDevice.parseProduct().parse(device.property, "doLoadData") as TslMap
        DeviceStore.current.updateProperties(result)
    }
}

private suspend fun ElectHeatingViewModel.checkOta(device: Device, version: String): OtaData {
    // A null answer and an answer whose result flag is false both count as Latest for the given
    // version; only a true flag yields Upgrade with the full answer.
    return when (val result = otaManager.checkUpdateExt(device, version)) {
        null -> OtaData.Latest(version)
        else -> {
            if (result.result) {
                OtaData.Upgrade(version, result)
            } else {
                OtaData.Latest(version)
            }
        }
    }
}

/**
 * Every second, while a current device exists, copies its properties, overwrites Switch and Online
 * with random values and pushes the map to DeviceStore.
 */
private suspend fun ElectHeatingViewModel.debugLoop() {
    delay(1000)
    while (DeviceStore.current.currentStoveDevice != null) {
        DeviceStore.current.currentStoveDevice?.run {
            val map = properties.toMutableMap()
            val switch =
                if (Random.nextBoolean()) ElectHeaterPropertyClass.SwitchValue.ON else ElectHeaterPropertyClass.SwitchValue.OFF
            map[ElectHeaterPropertyClass.Switch] = IntProperty(
                ElectHeaterPropertyClass.Switch.key, switch.value
            )
            val online =
                if (Random.nextBoolean()) ElectHeaterPropertyClass.OnLineValue.On else ElectHeaterPropertyClass.OnLineValue.Offline
            map[ElectHeaterPropertyClass.Online] = IntProperty(
                ElectHeaterPropertyClass.Online.key, online.value
            )
            DeviceStore.current.updateProperties(map)
        }
        delay(1000)
    }
}

/**
 * The detail request is built from the token, the device's mac, from.value and repeatType, plus
 * the device itself.
 */
private suspend fun stoveDevice(it: Device, token: String) =
    DeviceRepositoryX.deviceDetail(token, it.mac, it.from.value, it.repeatType, it)

private suspend fun productCycle(token: String, mac: String) =
    (ProductRepositoryX.getProductByMac(
        token,
        mac
    ))

// The view model's derived flows; each map is one of the flow classes in this package.
private fun Flow<WrapperData<StoveDevice?>>.mapDevice(): Flow<StoveDevice?> = ElectHeatingViewModelSpecialMap1(this)
private fun Flow<StoveDevice?>.mapTitle(): Flow<Pair<UiStatus, String>?> = ElectHeatingViewModelMap2(this)
private fun Flow<StoveDevice?>.mapCurTemp(): Flow<Triple<UiStatus, Triple<Int, Int, Int>, Boolean>?> = ElectHeatingViewModelMap3(this)
private fun Flow<StoveDevice?>.mapRssi(): Flow<Pair<UiStatus, Int>?> = ElectHeatingViewModelMap4(this)
private fun Flow<StoveDevice?>.mapYield(): Flow<Pair<UiStatus, Pair<Int, List<LevelItem>>>?> = ElectHeatingViewModelMap5(this)
private fun Flow<StoveDevice?>.mapState0001(): Flow<Pair<UiStatus, Boolean>?> = HeatingStatusFlow(this)
private fun Flow<StoveDevice?>.mapState0002(): Flow<Pair<UiStatus, Boolean>?> = JieNengStatusFlow(this)
private fun Flow<StoveDevice?>.mapState0003(): Flow<Pair<UiStatus, Boolean>?> = YuyueStatusFlow(this)
/**
 * ActiveStatusFlow always reports true for a non-null device.
 */
private fun Flow<StoveDevice?>.mapLeftAndRight(): Flow<Pair<UiStatus, Boolean>?> = ActiveStatusFlow(this)
private fun Flow<StoveDevice?>.mapSwitch(): Flow<Pair<UiStatus, Boolean>?> = ElectHeatingViewModelSpecialMap10(this)
private fun Flow<StoveDevice?>.mapSuRe(): Flow<Pair<UiStatus, Boolean>?> = ElectHeatingViewModelSpecialMap11(this)
private fun Flow<StoveDevice?>.mapFeature(): Flow<Pair<UiStatus, List<BottomAction>>?> = UiStatusActionsFlow(this)
private fun Flow<StoveDevice?>.mapError(): Flow<Pair<UiStatus, ElectError>?> = UiStatusErrorFlow(this)
/**
 * OTA messages come from the OTA state, not from the device stream, and mapMessage also receives
 * the view model.
 */
private fun Flow<UpgradeState?>.mapOtaMessage(): Flow<Int> = OtaStateFlow(this)
private fun Flow<Int>.mapMessage(model: ElectHeatingViewModel): Flow<Pair<Int, UiStatus>> = ElectHeatingViewModelMap15(this, model)
