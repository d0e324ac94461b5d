/*
 * Lets callers run AddAppointmentUseCase with just the MAC, device and appointment. The token is
 * read from UserHolder.sToken at call time, and the Flow comes from invoking the use case.
 */
@file:JvmName("AddAppointmentUseCaseKt")

package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Device

import kotlinx.coroutines.flow.Flow

fun AddAppointmentUseCase.fastExecute(mac: String, device: Device, 
    appointment: Appointment): Flow<ActionState<Boolean>> = this(
        AddAppointmentParameters(token = UserHolder.sToken, mac = mac,
                device = device, appointment = appointment))
