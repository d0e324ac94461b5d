/*
 * Makes the same appointment-list request as AddListFetch1, keyed by device.mac.
 */
package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.repository.DeviceRepositoryX

class AddListFetch2(
    private val device: Device
) {
    /**
     * The token is read from UserHolder only when this runs, so it can change between calls.
     */
    suspend fun fetch(): List<Appointment> {
        return DeviceRepositoryX.Companion.appointmentList(UserHolder.sToken,device.mac)
    }
}
