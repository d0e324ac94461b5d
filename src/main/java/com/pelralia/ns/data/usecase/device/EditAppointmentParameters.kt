/*
 * Bundles a device MAC, the appointment to save, and an open-state-only edit flag.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.usecase.core.TokenParam

data class EditAppointmentParameters(val mac:String,val appointment:Appointment,val editOpenOnly:Boolean):TokenParam()
