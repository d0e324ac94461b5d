package com.pelralia.ns.ui.device.elect.mvx

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.DeviceOperationException
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.manager.AbsMqttManager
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
import com.pelralia.ns.ui.device.stove.data.StoveDevice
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

class ElectHeatingViewModel : IntentViewModel<ElectContract.Intent>() {

    companion object {
        /**
         * Shared by every instance and has no replay or buffer, so an appointment emitted while no
         * view model is collecting is dropped, and emit suspends until every live collector takes
         * it.
         */
        private val setAppointmentEvent = MutableSharedFlow<Appointment>()

        @JvmStatic
        suspend fun sendAppointment(appointment: Appointment) {
            setAppointmentEvent.emit(appointment)
        }
    }

    private val sEffect = MutableSharedFlow<ElectContract.Effect>()
    val effect = sEffect.asSharedFlow()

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

    val errorFlow: StateFlow<Pair<UiStatus, ElectError>?> = deviceFlow.mapError()
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    private val otaManager: OTAManager by lazy { createOtaManager() }


    private val _otaEffect = MutableSharedFlow<StoveOtaContract.Effect>()
    val otaEffect = _otaEffect.asSharedFlow()
    private val _otaState = MutableStateFlow<StoveOtaContract.State.UpgradeState?>(null)
    private val otaState = _otaState.asStateFlow()
    private val _messageFlow = otaState.mapOtaMessage()
    val messageFlow: Flow<Pair<Int, UiStatus>> = _messageFlow.mapMessage(this).distinctUntilChanged()

    val onLineEvent: Flow<Boolean> get() = DeviceStore.current.onLineFlow

    /**
     * While true, further set requests are ignored, not queued. It is cleared only in the finally
     * blocks below, after their delay.
     */
    private val mSetting = AtomicBoolean(false)

    init {

        // runCatching keeps this collector running when sendIntent throws, so later appointments
        // still arrive.
        setAppointmentEvent.onEach {
            runCatching { sendIntent(ElectContract.Intent.SetYuYue(it)) }
                .onFailure(Throwable::printStackTrace)
        }
            .launchIn(viewModelScope)
    }


    private fun debug() {
        viewModelScope.launch { electDebug() }

    }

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
                // Every WorkMode toggle below sends M0_JiRe when disabled, so turning off any mode
                // switches the device back to that mode.
                doSets(true, IntProperty(Power.key, value.value))
            }

            is ElectContract.Intent.SetJieNen -> {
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
                // Power is not checked here, so this request still goes out while the device is
                // powered off.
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
     * Same flow as doSets, but it publishes an appointment instead of properties, so Start and
     * Success carry empty lists.
     */
    private fun doSetYuYue(checkPower: Boolean, appointment: Appointment){
        CurrentStoveDeviceX.si("${mSetting.get()}>>>doSetYuYue : $appointment")
        // deviceFlow starts as null and is filled only while it has a subscriber, so before that
        // the request is dropped with no effect emitted.
        val device = deviceFlow.value?:return
        if (mSetting.get()) {
            return
        }
        viewModelScope.launch {
            try {
                mSetting.set(true)
                // The checks run before Start is emitted, so a failed check produces Fail and
                // Complete without any Start.
                if(checkPower) checkPower()
                checkError()
                val mDevice = device.device
                sEffect.emit(ElectContract.Effect.Set.Start(emptyList()))
                val mqttManager = DeviceStore.current.mqttManager
                // A failed cast or publish throws into the catch below and is reported as Fail,
                // not as a crash.
                val response =
                    (mqttManager as AbsMqttManager).publishAddOrUpdateAppointment(
                        mDevice as MqttDevice,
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
                sEffect.emit(ElectContract.Effect.Set.Fail(e.parseException()))
            } finally {
                // Complete follows every outcome after this pause, and mSetting stays set until
                // then, so requests made during it are dropped.
                delay(1200L)
                sEffect.emit(ElectContract.Effect.Set.Complete)
                CurrentStoveDeviceX.si("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<set_over")
                mSetting.set(false)
            }
        }
    }


    /**
     * Sends the given properties in one publish. With no device or no values it returns without
     * emitting anything, and the same happens while another set is running.
     */
    private fun doSets(checkPower: Boolean, vararg values: PropertyValue) {
        // Unused helper; it checks whether any value carries the key of sspc.
        fun Array<out PropertyValue>.has(sspc: SelfStovePropertyClass): Boolean {
            return filter { sspc.key == it.key }.isNotEmpty()
        }

        CurrentStoveDeviceX.si("${mSetting.get()}>>>doSets : $values")
        val device = deviceFlow.value ?: return
        if (values.isEmpty()) {
            return
        }
        if (mSetting.get()) {
            return
        }
        // The guard is checked outside the coroutine and set inside it.
        viewModelScope.launch {
            try {
                mSetting.set(true)
                if(checkPower) checkPower()
                checkError()
                val mDevice = device.device
                sEffect.emit(ElectContract.Effect.Set.Start(values.toList()))
                val mqttManager = DeviceStore.current.mqttManager
                val response =
                    (mqttManager as AbsMqttManager).publishProperties(mDevice as MqttDevice, *values)
                if (response) {
                    CurrentStoveDeviceX.si("doSet----设置成功！延迟2000ms请求数据 $response")
                    sEffect.emit(ElectContract.Effect.Set.Success("", values.toList()))
                } else {
                    sEffect.emit(ElectContract.Effect.Set.Fail("设置失败"))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(ElectContract.Effect.Set.Fail(e.parseException()))
            } finally {
                delay(1200L)
                sEffect.emit(ElectContract.Effect.Set.Complete)
                CurrentStoveDeviceX.si("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<set_over")
                mSetting.set(false)
            }
        }
    }

    /**
     * Throws when the device is powered off; callers catch it and turn its message into a Fail
     * effect.
     */
    private fun checkPower(){
        deviceFlow.value.getUiStatus().let {
            if (it == UiStatus.PowerOff) {
                throw DeviceOperationException(-1, "设备关机")
            }
        }
    }

    /**
     * Offline is checked first, so an offline device reports that message rather than the
     * error-state one.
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
     * Only MqttDevice sources query appointments. For any other device no LoadEnd is emitted.
     */
    private fun loadData(source: StoveDevice, first: Boolean = true) {
        DeviceStore.si("loadData")
        val device = source.device
        viewModelScope.launch {
            val sDevice = device as? MqttDevice ?: return@launch
            val appointments = queryAppointment(sDevice)
            sEffect.emit(ElectContract.Effect.LoadEnd(first,appointments))
        }

    }

    private fun initMqtt(device: StoveDevice) {
        DeviceStore.si("initMqtt")
        DeviceStore.current.initMqtt()
    }

    private fun doCheckOta() {
        viewModelScope.launch {
            // Declared outside the try so the catch can report the version that was already read.
            var version = ""
            try {
                StoveOtaViewModel.loggerCheck("doCheckOta...")
                val stoveDevice = deviceFlow.value ?: return@launch
                val device = stoveDevice.device
                version = stoveDevice.getVersionExt()

                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Start)

                delay(200)
                // The OTA check runs on the IO dispatcher, and only a successful result updates
                // otaState.
                val rsp = withContext(Dispatchers.IO) { checkOtaResult(device, version) }
                _otaState.value = StoveOtaContract.State.UpgradeState(rsp)
                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Success(rsp))

            } catch (e: Throwable) {
                e.printStackTrace()

                // A failed check is reported as Success with Latest, so the UI treats the device
                // as up to date and never sees the error.
                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Success(OtaData.Latest(version)))
            } finally {
                // Complete is emitted after both success and failure. The early return on a null
                // device skips Start but still reaches it.
                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Complete)
            }

        }
    }
}
