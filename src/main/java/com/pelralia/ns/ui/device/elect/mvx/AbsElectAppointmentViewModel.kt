/*
 * Base view model for electric appointment screens, exposing a one-shot effect stream, an
 * add-enabled state and an appointment list each subclass supplies. Appointments are fetched two
 * ways: by publishing a request over MQTT, or by an HTTP call with the current user token and the
 * device MAC.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.module.mqtt.manager.publishAppointmentList
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.ui.device.stove.data.StoveDevice

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class AbsElectAppointmentViewModel : IntentViewModel<ElectAppointmentViewModel.Intent>() {

    /**
     * A default MutableSharedFlow has no replay, so an effect emitted while nothing collects is
     * lost.
     */
    protected val privateEffect = MutableSharedFlow<ElectAppointmentViewModel.Effect>()
    val effect = privateEffect.asSharedFlow()

    /**
     * Starts true, so adding stays allowed until a subclass sets it false.
     */
    protected val _addEnable = MutableStateFlow(true)
    val addEnable = _addEnable.asStateFlow()

    abstract val list: StateFlow<List<Appointment>>

    /**
     * Returns nothing and only publishes through the shared DeviceStore manager.
     */
    protected suspend fun tryGetAppointmentFromMqtt(device: StoveDevice) {
        DeviceStore.current.mqttManager.publishAppointmentList(device.device)
    }

    internal suspend fun tryGetAppointmentFromHttp(device: Device): List<Appointment> {
        return DeviceRepositoryX.appointmentList(
            UserHolder.sToken,
            device.mac
        )
    }
}
