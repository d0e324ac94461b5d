/*
 * Wraps one add-appointment request as a suspend call, with the device and appointment fixed when
 * the object is built.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.DeviceRepositoryX

class AddAppointmentIdFetch(
    private val device: Device,
    private val appointment: Appointment
) {
    /**
     * The returned String comes straight from the repository call.
     */
    suspend fun fetch(): String {
        return DeviceRepositoryX.Companion.addAppointment(UserHolder.sToken,device.mac,appointment)
    }
}
