/*
 * Turns add and edit intents for a device appointment into result flows. handleIntent stores the
 * appointment in a state flow and signals a conflated channel. The matching shared flow then tests
 * it for overlap against the current device's appointment list, and either emits a Fail carrying
 * the conflicting appointment or hands off to the add or edit use case. Results are shared without
 * replay, so the UI must already be collecting addFlow or editFlow to see the outcome.
 */
package com.pelralia.ns.ui.device.vm

import androidx.lifecycle.viewModelScope

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.isCoverToList
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.usecase.device.AddAppointmentUseCase
import com.pelralia.ns.data.usecase.device.EditAppointmentUseCase
import com.pelralia.ns.data.usecase.device.fastExecute

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.shareIn

class AppointmentSettingViewModel : IntentViewModel<AppointmentSettingViewModel.Intent>() {

    companion object {
        private fun logger(msg: String) {
            LogUtil.i(msg, tag = "AppointmentSettingViewModel")
        }
    }

    sealed class Intent : IntentViewModel.IIntent {
        object Idle : Intent()
        data class Add(val appointment: Appointment) : Intent()
        data class Edit(val appointment: Appointment) : Intent()
    }

    /**
     * Holds the appointment for the pending request; the trigger flows read it when they run, not
     * when they are signalled.
     */
    private val _appointment = MutableStateFlow(Appointment())

    /**
     * With CONFLATED, trySend never suspends, and several signals sent before the flow consumes
     * one collapse into a single run that uses the latest stored appointment.
     */
    private val _addTrigger = Channel<Unit>(Channel.CONFLATED)
    private val addAppointmentUseCase = AddAppointmentUseCase()
    /**
     * flatMapConcat collects each request's inner flow to completion before handling the next
     * signal, so add runs never interleave.
     */
    private val _addFlow = _addTrigger.receiveAsFlow().flatMapConcat {
        val curDevice = CurrentDeviceManager.requestDevice()
        val curAppointment = _appointment.value
        try {
            // Non-null when the new appointment overlaps an existing one
            val conflictAppointment = curAppointment.isCoverToList(
                curDevice.detail?.appointmentList
            )
            if (conflictAppointment != null) {
                flowOf(
                    ActionState.Fail(
                        "添加失败",
                        AddFailException("添加失败", conflictAppointment)
                    )
                )
            } else {
                // No overlap was found, so the use case's own flow supplies the result states.
                addAppointmentUseCase.fastExecute(curDevice.mac, curDevice, curAppointment)
            }
        } catch (e: Throwable) {
            // Only errors thrown while building the inner flow reach here; errors raised while the
            // returned use-case flow is collected are not caught by this try.
            flowOf(ActionState.Fail(e.message ?: "添加失败", AddFailException(e.message ?: "添加失败",null)))
        }
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(), replay = 0)
    /**
     * With WhileSubscribed and replay 0, the channel is drained only while someone collects, and
     * results emitted with no collector are lost.
     */
    val addFlow: Flow<ActionState<Boolean>> = _addFlow

    private val _editTrigger = Channel<Unit>(Channel.CONFLATED)
    private val editAppointmentUseCase = EditAppointmentUseCase(viewModelScope)
    private val _editFlowX = _editTrigger.receiveAsFlow().flatMapConcat {
        val curDevice = CurrentDeviceManager.requestDevice()
        val curAppointment = _appointment.value
        try {
            // The edit check passes the electric-heater flag to the overlap test.
            val isElectricHeater = curDevice.parseProduct() == ElectHeaterProduct
            val conflictAppointment = curAppointment.isCoverToList(
                curDevice.detail?.appointmentList,
                edit = true,
                elect = isElectricHeater
            )
            if (conflictAppointment != null) {
                flowOf(
                    ActionState.Fail(
                        "修改预约失败",
                        AddFailException("修改预约失败", conflictAppointment)
                    )
                )
            } else {
                // Reads the device and appointment again rather than reusing the values checked
                // above.
                editAppointmentUseCase.fastExecute(
                    CurrentDeviceManager.requestDevice().mac,
                    _appointment.value
                )
            }
        } catch (e: Throwable) {
            flowOf(ActionState.Fail(e.message ?: "添加失败", AddFailException(e.message ?: "添加失败",null)))
        }
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(), replay = 0)
    val editFlow: Flow<ActionState<Boolean>> = _editFlowX

    /**
     * Stores the appointment before signalling so the add flow reads this value.
     */
    private fun add(appointment: Appointment) {
        _appointment.value = appointment
        _addTrigger.trySend(Unit)
    }

    private fun edit(appointment: Appointment) {
        _appointment.value = appointment
        _editTrigger.trySend(Unit)
    }

    /**
     * Idle does nothing; Add and Edit only queue work, and results arrive on addFlow and editFlow.
     */
    override suspend fun handleIntent(intent: Intent) {
        when (intent) {
            is Intent.Add -> add(intent.appointment)
            Intent.Idle -> {}
            is Intent.Edit -> edit(intent.appointment)
        }
    }
}
