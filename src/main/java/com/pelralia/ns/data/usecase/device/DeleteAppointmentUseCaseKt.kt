/*
 * Shortcut that builds DeleteAppointmentParameters with the token taken from UserHolder.sToken,
 * then invokes the use case and returns its flow of ActionState.
 */
@file:JvmName("DeleteAppointmentUseCaseKt")

package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.Appointment
import kotlinx.coroutines.flow.Flow

fun DeleteAppointmentUseCase.fastExecute(
    mac: String,
    appointment: Appointment
): Flow<ActionState<Boolean>> {
    return this(DeleteAppointmentParameters(UserHolder.sToken, mac, appointment))
}
