/*
 * Keeps one process-wide view of the selected device and sends every change to it down a single
 * ordered path. setCurrentDevice seeds a base device. Each update method derives a new Device from
 * latestDevice, stamps it, stores it as pendingDevice and queues it on an unbounded channel. That
 * channel's one consumer emits into the shared flow behind currentDevice. Property writes pass
 * through two conflated trigger channels into SetPropertyUseCase. A successful write made without
 * an MQTT connection schedules a detail reload that re-enters the same update path.
 */
package com.pelralia.ns.ui.device.vm

import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.DeviceDetail
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.details
import com.pelralia.ns.data.model.isEmpty
import com.pelralia.ns.data.model.setOnLineAll
import com.pelralia.ns.data.module.mqtt.data.ProductFrom
import com.pelralia.ns.data.module.mqtt.manager.AbsMqttManager
import com.pelralia.ns.data.module.mqtt.manager.publishProperty
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterPropertyClass
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.usecase.device.DeviceDetailParam
import com.pelralia.ns.data.usecase.device.DeviceDetailUseCase
import com.pelralia.ns.data.usecase.device.SetPropertyParam
import com.pelralia.ns.data.usecase.device.SetPropertyUseCase
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn

@OptIn(ExperimentalCoroutinesApi::class)
object CurrentDeviceManager : CoroutineScope {
    private data class SetRequest(val property: PropertyValue)

    /**
     * Base device from setCurrentDevice. It stands in whenever the stream holds an empty device,
     * and every detail load receives it.
     */
    private var initDevice: Device = Device.EMPTY
    /**
     * Held weakly, so mqttManager can turn null once the manager is collected or after clear;
     * every MQTT publish then yields false.
     */
    private var mMqttManager: WeakReference<AbsMqttManager?> = WeakReference(null)

    /**
     * The getter builds a new context, with a fresh SupervisorJob, on each access, so coroutines
     * launched here share no parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + SupervisorJob() + CoroutineName("*cdm*")

    /**
     * Has no replay, so currentDevice is the only place that keeps the last value.
     */
    private val mCurrentDeviceFlow = MutableSharedFlow<Device>()

    // Latest device handed to updateCurrentDevice, so successive updates build on each other
    @Volatile
    private var pendingDevice: Device = Device.EMPTY

    // Single consumer emits updates in the order they were requested
    private val mUpdateChannel = Channel<Device>(Channel.UNLIMITED).also { ch ->
        launch { for (d in ch) mCurrentDeviceFlow.emit(d) }
    }

    /**
     * Prefers the newest queued update over the emitted value, so two quick updates both survive
     * even before the consumer has emitted the first.
     */
    internal fun latestDevice(): Device = if (pendingDevice.isEmpty()) requestDevice() else pendingDevice

    // An empty device falls back to the device set via setCurrentDevice
    val currentDevice: StateFlow<Device> =
        mCurrentDeviceFlow.map {
            // Mapping an empty device to initDevice lets clear and an unset stream still show the
            // seeded device.
            if (it.isEmpty()) initDevice else it
        }.stateIn(this, SharingStarted.Eagerly, Device.EMPTY)

    private val mOtaFlow = MutableSharedFlow<Boolean>()
    val otaFlow: SharedFlow<Boolean> = mOtaFlow.asSharedFlow()

    private var mFrom: ProductFrom.From = ProductFrom.From.Baidu

    /**
     * Reads only emitted state; unlike latestDevice it ignores updates still waiting in the
     * channel.
     */
    fun requestDevice() = if (currentDevice.value.isEmpty()) {
        initDevice
    } else {
        currentDevice.value
    }

    /**
     * With no replay, a result emitted while nobody collects otaFlow is dropped.
     */
    fun updateOta(success: Boolean) {
        launch {
            mOtaFlow.emit(success)
        }
    }

    internal var mqttManager: AbsMqttManager?
        get() = mMqttManager.get()
        set(mqttManager) {
            mMqttManager = WeakReference(mqttManager)
        }

    /**
     * Emits nothing. Resetting pendingDevice makes the next update build on requestDevice rather
     * than on a queued update.
     */
    fun setCurrentDevice(device: Device) {
        logger("=================setCurrentDevice=${device}================")
        initDevice = device
        pendingDevice = Device.EMPTY
        setFrom(device.from)
    }

    private fun setFrom(from: ProductFrom.From) {
        mFrom = from
    }

    fun updateCurrentDeviceName(name: String) {
        updateCurrentDevice(
            latestDevice().copy(
                nickName = name
            ), "updateCurrentDeviceName"
        )
    }

    /**
     * The logged online value is read from the derived device, after setOnLineAll has run.
     */
    fun updateCurrentDeviceOnline(value: Boolean) {
        val newV = latestDevice().setOnLineAll(value)
        updateCurrentDevice(newV, "updateCurrentDeviceOnline ${newV.onLine}")
    }

    fun updateCurrentDeviceAppointment(appointment: List<Appointment>) {
        // apply changes the detail of the very instance latestDevice returns rather than a copy;
        // with no detail the device is only re-stamped and re-emitted.
        val newV = latestDevice().apply {
            detail?.let { detail ->
                detail.appointmentList = appointment
            }
        }

        updateCurrentDevice(newV, "updateCurrentDeviceAppointment ${newV.onLine}")
    }

    fun updateCurrentDeviceDetail(data: DeviceDetail?) {
        // A null detail is ignored, so no empty update is queued.
        if (data == null) return
        updateCurrentDevice(
            latestDevice().copy(
                detail = data
            ), "updateCurrentDeviceDetail_from_mqtt"
        )
    }

    /**
     * Shared by every update method. For example, updateCurrentDeviceName("A") then
     * updateCurrentDeviceOnline(true): the second call reads pendingDevice from the first, so the
     * emitted device has both the new name and the online flag.
     */
    private fun updateCurrentDevice(device: Device, tag: String) {
        logger("updateCurrentDevice >>>> ${device.details} $tag")
        val new = device.copy(
            lastUpdate = System.nanoTime(),
            from = mFrom
        )
        pendingDevice = new
        // The channel is UNLIMITED, so trySend does not suspend and, while the channel is open,
        // does not drop the update.
        mUpdateChannel.trySend(
            new
        )
    }

    fun clear(tag: String = "") {
        logger("clear from $tag - ${Thread.currentThread()}-${coroutineContext[CoroutineName]} ${requestDevice()}")
        // Queues the empty device through the normal path before the base device and MQTT
        // reference are dropped.
        updateCurrentDevice(Device.EMPTY, "CurrentDeviceManager::clear")
        initDevice = Device.EMPTY
        mMqttManager.clear()
    }

    private val mSetPropertyUseCase = SetPropertyUseCase()

    /**
     * CONFLATED keeps only the newest request that has not yet been taken. Two quick sets, 40 then
     * 45, may reach the device as just 45.
     */
    private val setPropertyTrigger = Channel<SetRequest>(Channel.CONFLATED)
    private val setChildLockPropertyTrigger = Channel<SetRequest>(Channel.CONFLATED)

    /**
     * Child-lock writes have their own channel, so the child-lock guard in the general flow never
     * blocks them.
     */
    private val _setPropertyFlowChildLock = commonSetFlow(
        setChildLockPropertyTrigger.receiveAsFlow().flatMapConcat {
            val function: suspend () -> Boolean = {
                mqttManager?.publishProperty(
                    requestDevice(), it.property
                ) ?: false
            }

            mSetPropertyUseCase.invoke(
                SetPropertyParam(
                    requestDevice(), it.property, setBlock = function
                )
            )
        }
    )

    /**
     * Calls made before the previous trigger is taken merge into one load.
     */
    fun loadDetail() {
        mLoadDetailTrigger.trySend(Unit)
    }

    private val mLoadDetailTrigger = Channel<Unit>(Channel.CONFLATED)

    private val mDeviceDetailUseCase: DeviceDetailUseCase = DeviceDetailUseCase()
    /**
     * Loads run one at a time. Because of WhileSubscribed, triggers are consumed only while
     * loadDetailFlow has a collector; until then the latest trigger waits in the channel.
     */
    private val mLoadDetailFlow =
        mLoadDetailTrigger.receiveAsFlow().flatMapConcat {
            mDeviceDetailUseCase.invoke(
                DeviceDetailParam(
                    requestDevice().mac, initDevice, requestDevice().from.value, requestDevice().repeatType
                )
            )
        }.onEach {
            if (it is ActionState.Success) {
                logger("mDeviceDetailUseCase !!! detail = ${it.data.detail}")
                // A successful load goes through updateCurrentDevice, so it gets the same
                // timestamp and source as any other update.
                this.updateCurrentDevice(it.data, "from currentDeviceManager::f_loadDetailFlow")
            }
        }
            .shareIn(
                scope = this,
                started = SharingStarted.WhileSubscribed()
            )

    val loadDetailFlow: Flow<ActionState<Device>> = mLoadDetailFlow

    private val _setPropertyFlow: SharedFlow<ActionState<Boolean>> = commonSetFlow(
        setPropertyTrigger.receiveAsFlow().flatMapConcat { pv ->
            val currDevice = requestDevice()
            val detail = currDevice.detail
            // While the child lock is on, any other key fails at once with a message saying the
            // child lock is enabled and the set failed.
            if (detail != null && detail.childLock && pv.property.key != SelfHeaterPropertyClass.ChildLock.key) {
                flowOf(ActionState.Fail("童锁已开启，设置失败。"))
            } else {
                // This snapshot decides between repository and MQTT. The MQTT branch re-reads
                // requestDevice when the block actually runs.
                val device = requestDevice()

                LogUtil.e("ccccccc", "设置时 ${requestDevice().from} ${pv.property.key}")

                val function: suspend () -> Boolean = {
                    if (device.from == ProductFrom.From.Baidu && pv.property.key == SelfHeaterPropertyClass.Time.key) {
                        // Baidu devices set Time through the repository with the user token
                        // instead of MQTT.
                        DeviceRepositoryX.setProperty(UserHolder.sToken, device.mac, pv.property as IntProperty)
                    } else {
                        // With no MQTT manager the set counts as failed.
                        mqttManager?.publishProperty(
                            requestDevice(), pv.property
                        ) ?: false
                    }
                }
                // The use case runs setBlock and turns its Boolean into the ActionState stream.
                mSetPropertyUseCase.invoke(
                    SetPropertyParam(
                        requestDevice(),
                        pv.property,
                        setBlock = function
                    )
                )
            }
        }
    )

    val setPropertyFlow: SharedFlow<ActionState<Boolean>> = _setPropertyFlow
    val setChildLockPropertyFlow: SharedFlow<ActionState<Boolean>> = _setPropertyFlowChildLock

    /**
     * Wraps both set pipelines. Results pass through unchanged, and sharing starts only while
     * someone collects.
     */
    private fun commonSetFlow(flow: Flow<ActionState<Boolean>>): SharedFlow<ActionState<Boolean>> = flow.flatMapConcat {
        val isConnected = mqttManager?.isConnected() ?: false

        // Without an MQTT connection, reload the device detail shortly after a successful set
        if (it is ActionState.Success && it.data && !isConnected) {
            // The delay holds flatMapConcat, so this success reaches collectors about 2 s late and
            // the next result waits behind it.
            delay(2000)

            // The reload is launched separately, so its own duration does not delay the set
            // result.
            mDeviceDetailUseCase.invoke(
                DeviceDetailParam(
                    requestDevice().mac, initDevice, requestDevice().from.value, requestDevice().repeatType
                )
            ).onEach { state ->
                if (state is ActionState.Success) {
                    updateCurrentDevice(state.data, "from currentDeviceManager::commonSetFlow")
                }
            }.launchIn(this)

            flowOf(it)
        } else {
            flowOf(it)
        }
    }.shareIn(scope = this, started = SharingStarted.WhileSubscribed())


    /**
     * Child-lock keys from both property classes go to the dedicated channel. send runs inside
     * launch because it suspends, though a conflated channel never waits.
     */
    fun setProperty(value: PropertyValue) {
        logger("************ setProperty() *********}")
        launch {
            val router =
                if (value.key == SelfHeaterPropertyClass.ChildLock.key || value.key == BaiduHeaterPropertyClass.ChildLock.key)
                    setChildLockPropertyTrigger
                else setPropertyTrigger
            router.send(SetRequest(value))
        }

    }

    /**
     * The tag comes from the scope's own CoroutineName.
     */
    private fun logger(msg: String) = LogUtil.i(msg, coroutineContext[CoroutineName]?.name ?: "cdm")
}
