/*
 * Builds EditAppointmentParameters from raw values and invokes the use case, with editOpenOnly
 * defaulting to false (full edit).
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.Appointment
import kotlinx.coroutines.flow.Flow

fun EditAppointmentUseCase.fastExecute(mac:String, appointment: Appointment, editOpenOnly:Boolean=false): Flow<ActionState<Boolean>> =
        invoke(EditAppointmentParameters(mac,appointment,editOpenOnly))
