/*
 * Turns screen intents into appointment list, edit and delete requests for the current device and
 * exposes each result as a shared flow. Each request type has its own conflated trigger channel,
 * and a flow built on it maps every trigger to a use-case flow or an MQTT publish. Baidu devices
 * fetch their list through a use case. Self devices get Start from listFlowX, and their list data
 * comes from deviceFlow, which reads the current device's detail.
 */
package com.pelralia.ns.ui.device.vm

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.module.mqtt.data.ProductFrom
import com.pelralia.ns.data.module.mqtt.manager.publishAppointmentList
import com.pelralia.ns.data.usecase.device.AppointmentListUseCase
import com.pelralia.ns.data.usecase.device.DeleteAppointmentUseCase
import com.pelralia.ns.data.usecase.device.EditAppointmentUseCase
import com.pelralia.ns.data.usecase.device.fastExecute
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

class AppointmentViewModel : IntentViewModel<AppointmentViewModel.Intent>() {
    sealed class Intent : IntentViewModel.IIntent {
        object Idle : Intent()
        object List : Intent()
        data class Edit(val appointment: Appointment) : Intent()
        data class Delete(val appointment: Appointment) : Intent()
    }

    init {
        viewModelScope.launch {

        }
    }

    /**
     * flowOf completes at once, so each current-device emission maps to exactly one value: null
     * for Baidu, or the detail's list for Self, with an empty list when the detail or its list is
     * null.
     */
    val deviceFlow = CurrentDeviceManager.currentDevice.flatMapConcat {
        when (it.from) {
            ProductFrom.From.Baidu -> flowOf(null)
            ProductFrom.From.Self -> { flowOf(it.detail?.appointmentList ?: emptyList()) }
        }
    }

    /**
     * CONFLATED keeps only the newest undelivered trigger, so several list intents sent before
     * collection collapse into one request.
     */
    private val _listTrigger = Channel<Unit>(Channel.CONFLATED)
    private val appointmentListUseCase = AppointmentListUseCase()

    /**
     * The device is read again on each trigger, so a list request follows whichever device is
     * current when the trigger is consumed.
     */
    private val _listFlowX = _listTrigger.receiveAsFlow().flatMapConcat {
        when (CurrentDeviceManager.requestDevice().from) {
            ProductFrom.From.Baidu -> appointmentListUseCase(CurrentDeviceManager.requestDevice().mac)
            ProductFrom.From.Self -> {
                // Self devices answer over MQTT; the list arrives through deviceFlow
                flow {
                    // With no mqttManager nothing is published, yet Start is still emitted.
                    CurrentDeviceManager.mqttManager?.publishAppointmentList(CurrentDeviceManager.requestDevice())
                    emit(ActionState.Start())
                }
            }
        }
    }
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 0)

    /**
     * With WhileSubscribed and replay 0, the trigger channel is only drained while someone
     * collects, and a late collector sees none of the earlier results.
     */
    val listFlowX: Flow<ActionState<kotlin.collections.List<Appointment>>> = _listFlowX


    private val _editTrigger = Channel<Appointment>(Channel.CONFLATED)
    private val editAppointmentUseCase = EditAppointmentUseCase(viewModelScope)
    private val _editFlowX =
        _editTrigger.receiveAsFlow().flatMapConcat {
            CurrentDeviceManager.requestDevice()
            editAppointmentUseCase.fastExecute(
                CurrentDeviceManager.requestDevice().mac,
                it,
                true
            )
        }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 0)
    val editFlowX: Flow<ActionState<Boolean>> = _editFlowX


    private val _deleteTrigger = Channel<Appointment>(Channel.CONFLATED)
    private val deleteAppointmentUseCase = DeleteAppointmentUseCase(viewModelScope)
    private val _deleteFlow = _deleteTrigger.receiveAsFlow().flatMapConcat {
        CurrentDeviceManager.requestDevice()
        deleteAppointmentUseCase.fastExecute(
            CurrentDeviceManager.requestDevice().mac,
            it
        )
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 0)
    val deleteFlow: Flow<ActionState<Boolean>> = _deleteFlow


    /**
     * Idle does nothing; every other intent only queues a trigger, and its outcome appears on the
     * matching flow.
     */
    override suspend fun handleIntent(intent: Intent) {
        when (intent) {
            Intent.Idle -> {
            }
            is Intent.List -> list()
            is Intent.Delete -> delete(intent.appointment)
            is Intent.Edit -> edit(intent.appointment)
        }
    }

    /**
     * trySend never suspends, so handleIntent returns without waiting for the request to run.
     */
    private fun list() { _listTrigger.trySend(Unit) }
    private fun edit(appointment: Appointment) { _editTrigger.trySend(appointment) }
    private fun delete(appointment: Appointment) { _deleteTrigger.trySend(appointment) }
}
