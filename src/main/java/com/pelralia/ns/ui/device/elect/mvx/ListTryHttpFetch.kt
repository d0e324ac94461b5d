/*
 * Passes the device to the view model's tryGetAppointmentFromHttp and returns the appointments it
 * yields unchanged.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Device

class ListTryHttpFetch(
    private val model: ElectAppointmentViewModel,
    private val device: Device
) {
    suspend fun fetch(): List<Appointment> {
        return model.tryGetAppointmentFromHttp(device)
    }
}
