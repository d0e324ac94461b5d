/*
 * Fetches one device's appointment list as a suspend call, using the UserHolder token as it stands
 * at call time.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.DeviceRepositoryX

class EditListFetch1(
    private val device: Device
) {
    suspend fun fetch(): List<Appointment> {
        return DeviceRepositoryX.Companion.appointmentList(UserHolder.sToken,device.mac)
    }
}
