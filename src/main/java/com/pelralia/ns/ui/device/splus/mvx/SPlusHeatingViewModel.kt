/*
 * Backs a heater device screen: it turns user intents into MQTT property or appointment publishes,
 * derives display flows from the store's current device, loads device details and checks for
 * firmware updates. Every derived flow stems from deviceFlow, which mirrors DeviceStore.current,
 * so an Init load must populate the store before sets can act. Set commands share the mSetting
 * flag, which lets at most one publish run at a time and reports progress through effect as Start,
 * then Success or Fail, then Complete. Appointments sent through the companion's sendAppointment
 * reach every live instance as SetYuYue intents.
 */
package com.pelralia.ns.ui.device.splus.mvx

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.isCycle
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.tsl.TslMap
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.repository.ProductRepositoryX
import com.pelralia.ns.data.usecase.device.DeviceDetailUseCase
import kotlinx.coroutines.coroutineScope
import com.pelralia.ns.data.repository.ota.checkUpdateExt
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.parseException
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.DeviceOperationException
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.manager.publishAddOrUpdateAppointment
import com.pelralia.ns.data.module.mqtt.manager.publishProperties
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterPropertyClass
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass
import com.pelralia.ns.data.repository.ota.OTAManager
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.splus.mvx.SPlusContract.Effect
import com.pelralia.ns.ui.device.splus.mvx.SPlusContract.Intent
import com.pelralia.ns.ui.device.splus.vo.SPlusElectError
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.getVersionExt
import com.pelralia.ns.ui.device.stove.mvi.CurrentStoveDeviceX
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

class SPlusHeatingViewModel : IntentViewModel<SPlusContract.Intent>() {

    /**
     * With no replay or buffer, an effect emitted while nothing collects is dropped, and emit
     * waits while collectors are busy.
     */
    private val sEffect = MutableSharedFlow<Effect>()
    val effect = sEffect.asSharedFlow()

    init {
        // The companion flow is static, so each instance collects it for the life of its
        // viewModelScope. Exceptions from sendIntent are caught so one bad appointment does not
        // end the collection.
        setAppointmentEvent
            .onEach {
                try {
                    sendIntent(Intent.SetYuYue(it))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }.launchIn(viewModelScope)
    }

    /**
     * A getter, so each read fetches the flow of whatever device is current in the store at that
     * moment.
     */
    val onLineEvent: Flow<Boolean>
        get() = DeviceStore.current.onLineFlow

    /**
     * Source for every flow below. stateIn with WhileSubscribed holds null until something first
     * subscribes, so doSets and doSetYuYue return early while no collector has started.
     */
    val deviceFlow = SPlusHeatingViewModelSpecialMap1(DeviceStore.current.currentStoveDeviceFlow)
        .distinctUntilChanged().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)
    /**
     * Each derived flow drops repeated values and starts at null until first subscription, like
     * deviceFlow.
     */
    val titleFlow = DeviceStatusNameFlow(deviceFlow)
        .distinctUntilChanged().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)
    val curTempFlow = DeviceTemperatureFlow(deviceFlow)
        .distinctUntilChanged().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)
    val rssiFlow = DeviceRssiFlow(deviceFlow)
        .distinctUntilChanged().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)
    val yieldFlow = SPlusHeatingSpecialMap5(deviceFlow)
        .distinctUntilChanged().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val state0001Flow = SPlusHeatingSpecialMap6(deviceFlow)
        .distinctUntilChanged().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)
    val state0002Flow = SPlusHeatingSpecialMap7(deviceFlow)
        .distinctUntilChanged().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)
    val state0003Flow = SPlusHeatingSpecialMap8(deviceFlow)
        .distinctUntilChanged().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val leftAndRightFlow = SPlusHeatingSpecialMap9(deviceFlow)
        .distinctUntilChanged().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)
    val switchFlow = SPlusHeatingViewModelSpecialMap10(deviceFlow)
        .distinctUntilChanged().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val featureFlow = SPlusHeatingViewModelSpecialMap11(deviceFlow)
        .distinctUntilChanged().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)
    val errorFlow = SPlusHeatingViewModelSpecialMap12(deviceFlow)
        .distinctUntilChanged().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    /**
     * Created on first OTA check only.
     */
    private val otaManager by lazy {
        OTAManager()
    }

    private val _otaEffect = MutableSharedFlow<StoveOtaContract.Effect>()
    val otaEffect = _otaEffect.asSharedFlow()

    /**
     * Stays null until an OTA check finishes without throwing. A failed check does not change it.
     */
    private val _otaState =
        MutableStateFlow<StoveOtaContract.State.UpgradeState?>(null)
    val otaState = _otaState.asStateFlow()

    // 0 stands for no message while there is no upgrade state (see UpgradeStateToIntCollector).
    private val _messageFlow = UpgradeStateToIntFlow(otaState)
    // Reads the device status at the moment the message changes. A later status change on its own
    // does not emit a new pair (see TemperatureStatusCollector).
    val messageFlow = TemperatureStatusFlow(_messageFlow, this)
        .distinctUntilChanged()

    /**
     * While true, any new doSets or doSetYuYue call returns without publishing. It is raised
     * inside the launched coroutine and cleared in its finally block.
     */
    private val mSetting = AtomicBoolean(false)

    override suspend fun handleIntent(intent: Intent) {
        when (intent) {
            is Intent.Init -> {
                loadData(intent.device)
            }

            is Intent.LoadOta -> {
                doCheckOta()
            }

            is Intent.SetSwitch -> {
                // checkPower is false here only, so a powered-off device can still receive the
                // switch command. The other set intents are rejected while the UI status is
                // PowerOff.
                doSets(
                    false,
                    IntProperty(SPlusHeaterPropertyClass.Switch.key, if (intent.enable) 1 else 0)
                )
            }

            is Intent.SetTemp -> {
                // Nothing is published when the requested value equals the one held at
                // second.first of curTempFlow. For example, a request of 45 while that value is 45
                // sends nothing and emits no effect.
                if (intent.temp != curTempFlow.value?.second?.first) {
                    doSets(true, IntProperty(SPlusHeaterPropertyClass.Temperature.key, intent.temp))
                }
            }

            is Intent.SetYuYue -> {
                // Appointments go through a separate publish path from property sets.
                doSetYuYue(true, intent.appointment)
            }

            is Intent.SetXunHuan -> {
                doSets(
                    true,
                    IntProperty(SPlusHeaterPropertyClass.Repeat.key, if (intent.enable) 1 else 0)
                )
            }

            is Intent.SetSiJiHengWen -> {
                doSets(
                    true,
                    IntProperty(SPlusHeaterPropertyClass.AutoSwitch.key, if (intent.enable) 1 else 0)
                )
            }
        }
    }

    /**
     * Follows the same guard, check and effect sequence as doSets, but publishes one appointment
     * instead of properties.
     */
    private fun doSetYuYue(
        checkPower: Boolean,
        appointments: Appointment,
    ) {
        CurrentStoveDeviceX.si("${mSetting.get()}>>>doSetYuYue : $appointments")
        // With no device yet, the call is dropped without any effect.
        val stoveDevice = deviceFlow.value ?: return
        if (mSetting.get()) return
        viewModelScope.launch {
            try {
                mSetting.set(true)
                if (checkPower) {
                    checkPower()
                }
                checkError()
                val device = stoveDevice.device
                // Start carries an empty list because an appointment is not a property value.
                sEffect.emit(Effect.Set.Start(emptyList()))
                val mqttManager = DeviceStore.current.mqttManager
                val publishResult = mqttManager.publishAddOrUpdateAppointment(
                    device,
                    appointments
                )
                if (publishResult) {
                    CurrentStoveDeviceX.si("doSet----设置成功！延迟2000ms请求数据 $publishResult")
                    sEffect.emit(Effect.Set.Success("", emptyList()))
                } else {
                    sEffect.emit(Effect.Set.Fail("设置失败"))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // Failures from checkPower or checkError are caught here as well, so the user sees
                // their message as a Fail effect.
                sEffect.emit(Effect.Set.Fail(parseException(e)))
            } finally {
                // short pause before reporting completion, on every outcome
                delay(1200)
                sEffect.emit(Effect.Set.Complete)
                CurrentStoveDeviceX.si("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<set_over")
                // Because the flag clears only after the 1200 ms pause, sets requested during that
                // pause are ignored.
                mSetting.set(false)
            }
        }
    }

    private fun doSets(
        checkPower: Boolean,
        vararg props: PropertyValue,
    ) {
        CurrentStoveDeviceX.si("${mSetting.get()}>>>doSets : $props")
        val stoveDevice = deviceFlow.value ?: return
        // An empty property list returns before the flag is touched.
        if (props.isEmpty()) return
        if (mSetting.get()) return
        viewModelScope.launch {
            try {
                mSetting.set(true)
                if (checkPower) {
                    checkPower()
                }
                checkError()
                val device = stoveDevice.device
                // Start and Success carry the same properties, so collectors can match the outcome
                // to what was sent.
                sEffect.emit(Effect.Set.Start(props.toList()))
                //调用mqtt设置属性的发送方法，生成topic，发送通知
                val mqttManager = DeviceStore.current.mqttManager
                // A false result means the publish was not accepted and becomes a Fail effect. An
                // exception takes the catch path instead.
                val publishResult =
                    (mqttManager.publishProperties(device, *props))
                if (publishResult) {
                    CurrentStoveDeviceX.si("doSet----设置成功！延迟2000ms请求数据 $publishResult")
                    sEffect.emit(Effect.Set.Success("", props.toList()))
                } else {
                    sEffect.emit(Effect.Set.Fail("设置失败"))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(Effect.Set.Fail(parseException(e)))
            } finally {
                // short pause before reporting completion, on every outcome
                delay(1200)
                sEffect.emit(Effect.Set.Complete)
                CurrentStoveDeviceX.si("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<set_over")
                mSetting.set(false)
            }
        }
    }

    /**
     * True when at least one property's key equals spc's key.
     */
    private fun doSetsHas(
        props: Array<out PropertyValue>,
        spc: SelfStovePropertyClass,
    ): Boolean {
        val filter = props.filter {
            it.key == spc.key
        }
        return filter.isNotEmpty()
    }

    /**
     * Throws with code -1 so the caller's catch turns it into a Fail effect.
     */
    private fun checkPower() {
        if (deviceFlow.value.getUiStatus() == UiStatus.PowerOff) {
            throw DeviceOperationException(-1, "设备关机")
        }
    }

    /**
     * The offline check runs first. The error check also throws when errorFlow has no value yet,
     * because null is not equal to SPlusElectError.Off.
     */
    private fun checkError() {
        if (deviceFlow.value.getUiStatus() == UiStatus.OffLine) {
            throw DeviceOperationException(-1, "设备离线")
        }
        if (errorFlow.value?.second != SPlusElectError.Off) {
            throw DeviceOperationException(-1, App.CONTEXT.getString(R.string.toast_device_error_no_op))
        }
    }

    /**
     * Runs the detail load below with DeviceStore.current and sEffect as receivers. autoStop is true unless a
     * caller passes false.
     */
    private fun loadData(
        device: StoveDevice,
        autoStop: Boolean = true,
    ) {
        DeviceStore.si("loadData")
        val mqttDevice = device.device
        // Launched in viewModelScope, so clearing the ViewModel cancels the load.
        viewModelScope.launch {
            with(DeviceStore.current) {
                with(sEffect) {
                    // autoStop is passed as the suspend overload's first flag. With the default
                    // true, Init takes the tryInitializer path that replaces the store's current
                    // device.
                    loadData(mqttDevice, device, autoStop)
                }
            }
        }
    }

    private fun initMqtt(device: StoveDevice) {
        DeviceStore.si("initMqtt")
        // The device argument is not read; initialisation works on the store's current device.
        DeviceStore.current.initMqtt()
    }

    private fun doCheckOta() {
        viewModelScope.launch {
            // Kept outside the try so the catch block can still report the version read before the
            // failure.
            var fv = ""
            try {
                StoveOtaViewModel.loggerCheck("doCheckOta...")
                // With no device, only the Complete effect is emitted.
                deviceFlow.value?.also { device ->
                    fv = device.getVersionExt() ?: ""
                    _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Start)
                    delay(200)
                    val result = withContext(Dispatchers.IO) {
                        checkOtaResult(device.device, fv)
                    }
                    // The state is set before the Success effect, so a collector reacting to the
                    // effect can already read the new otaState.
                    _otaState.value = StoveOtaContract.State.UpgradeState(result)
                    _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Success(result))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // A failed check is reported as Success with Latest, so the UI shows no update
                // rather than an error.
                _otaEffect.emit(
                    StoveOtaContract.Effect.CheckOtaEffect.Success(
                        OtaData.Latest(fv)
                    )
                )
            } finally {
                // Emitted on every path, including when no device is present.
                _otaEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Complete)
            }
        }
    }

    /**
     * 数据请求
     */
    private suspend fun loadData(device: Device, source: StoveDevice, first: Boolean) {
        // coroutineScope does not return until the concurrent MQTT init child has also finished.
        coroutineScope {
            launch {
                initMqtt(source)
            }
            try {
                // Start carries a copy of the device with an empty property map, before any detail
                // arrives.
                val newSDevice = StoveDevice(device, mutableMapOf())
                sEffect.emit(SPlusContract.Effect.Load.Start(newSDevice))
                withContext(Dispatchers.IO) {
                    val token = UserHolder.sToken
                    val mac = device.mac
                    val newDevice = withContext(Dispatchers.IO) {
                        // Needs the session token and the device's MAC, source value and repeat
                        // type.
                        DeviceRepositoryX.deviceDetail(
                            token,
                            mac,
                            device.from.value,
                            device.repeatType,
                            device
                        )
                    }
                    // the product lookup is optional; a failure leaves it null
                    val producyBean = try {
                        withContext(Dispatchers.Default) {
                            ProductRepositoryX.getProductByMac(token, mac)
                        }
                    } catch (throwable: Throwable) {
                        null
                    }
                    // When a product is found, its cycle flag and name are copied onto the fetched
                    // detail before checking.
                    if (producyBean != null) {
                        newDevice.updateCycle(producyBean.isCycle())
                        newDevice.productName = producyBean.name
                    }
                    // checkDevice receives the product even when it is null. Its result is used
                    // only on the first path.
                    DeviceDetailUseCase.checkDevice(newDevice, producyBean).also {
                        DeviceStore.si("doLoadData 获取成功，设置属性。")
                        // On a first load, the checked result initialises the store's device and
                        // becomes current. Otherwise only the passed device's properties are
                        // parsed with the product parser and pushed into the store.
                        if (first) {
                            val stoveDevice = DeviceStore.current.tryInitializer(it, DeviceStore.DeviceDetailTiming.LOAD_DATA)
                            DeviceStore.current.updateCurrentDevice(stoveDevice, "ElectHeatingViewModel::doLoadData")
                        } else {
                            (newDevice.parseProduct().parse(device.property, "doLoadData") as TslMap).apply {
                                DeviceStore.current.updateProperties(this)
                            }
                        }
                    }
                }
                // Reached only after the whole IO block has returned without throwing.
                sEffect.emit(SPlusContract.Effect.Load.Success(""))
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                sEffect.emit(SPlusContract.Effect.Load.Fail(parseException(throwable)))
            } finally {
                // Complete follows both Success and Fail.
                sEffect.emit(SPlusContract.Effect.Load.Complete)
            }
        }
    }

    /**
     * Maps the update check to a result type. A null response or a false result means Latest with
     * the current version. A true result gives Upgrade carrying both the version and the response.
     */
    private suspend fun checkOtaResult(
        device: Device,
        version: String,
    ): OtaData {
        val ext = otaManager.checkUpdateExt(device, version)
        return when {
            ext == null -> OtaData.Latest(version)
            ext.result -> OtaData.Upgrade(version, ext)
            else -> OtaData.Latest(version)
        }
    }

    companion object {
        /**
         * Static and without replay. An appointment sent while no instance collects is lost, and
         * sendAppointment waits while collectors are busy.
         */
        private val setAppointmentEvent = MutableSharedFlow<Appointment>()

        @JvmStatic
        suspend fun sendAppointment(appointments: Appointment) {
            setAppointmentEvent.emit(appointments)
        }
    }
}
