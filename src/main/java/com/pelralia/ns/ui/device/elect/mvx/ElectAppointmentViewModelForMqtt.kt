/*
 * Keeps the appointment list for the current stove device and carries out list, add, edit and
 * delete requests as MQTT publishes. The list is derived from DeviceStore's current device flow.
 * Appointments are read through the provider, NAN entries are dropped, the rest are ordered, and
 * the add-enable flag is set from the count limit. Each action launches on viewModelScope,
 * publishes on Dispatchers.IO, waits DELAY_MQTT, then calls tryGetAppointmentFromMqtt. Progress is
 * reported through privateEffect, and Completed is emitted in finally. Add and edit check for
 * conflicts against the current _list snapshot before publishing; only adds are serialized, by
 * addMutex.
 */
package com.pelralia.ns.ui.device.elect.mvx

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.ActionParamState
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.parseException
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.NAN
import com.pelralia.ns.data.model.isCoverToList
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.manager.publishAddOrUpdateAppointment
import com.pelralia.ns.data.module.mqtt.manager.publishRemoveAppointment
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.ui.device.elect.mvx.ElectAppointmentViewModel.Effect
import com.pelralia.ns.ui.device.elect.mvx.ElectAppointmentViewModel.Intent
import com.pelralia.ns.ui.device.vm.AddFailException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class ElectAppointmentViewModelForMqtt : AbsElectAppointmentViewModel() {

    companion object {
        /**
         * Delete, add and edit each wait this many milliseconds (500) after publishing before
         * calling tryGetAppointmentFromMqtt, inside the same IO block.
         */
        private const val DELAY_MQTT = 500L
    }

    /**
     * Runs adds one at a time, so each one takes its list snapshot after the previous add has
     * been published and refreshed.
     */
    private val addMutex = Mutex()


    /**
     * 订阅列表
     */
    private val _list: StateFlow<List<Appointment>> = DeviceStore.current.currentStoveDeviceFlow
        .map { flow ->
            flow.data?.let { whdWrapperDevice ->
                val temp =
                    DeviceStore.current.provider.tryGetAppointment(whdWrapperDevice)
                        .filter {
                            // Dropping NAN entries here keeps them out of the displayed list and
                            // also out of the size passed to checkMax.
                            !it.NAN
                        }
                    .let { appList ->
                        //一次预约放到周期预约前面优先，然后根据时间，时间靠前的排序
                        val onceAppointment =
                            appList.filter { it.mode == Appointment.Mode.Once }.sortedBy {
                                it.startHour
                            }
                        val cycleAppointment =
                            appList.filter { it.mode == Appointment.Mode.Cycle }.sortedBy {
                                it.startHour
                            }
                        // Example: Once at 20 and 8 plus Cycle at 6 gives [Once 8, Once 20, Cycle
                        // 6]; sortedBy is stable, so entries with equal startHour keep the
                        // provider's order.
                        onceAppointment + cycleAppointment
                    }
                // The product check feeds checkMax, so whether the limit is reached depends on
                // both the count and whether the device is an ElectHeaterProduct.
                val flag = whdWrapperDevice.device.parseProduct() == ElectHeaterProduct
                (!Appointment.checkMax(temp.size, flag))
                    .let {
                        LogUtil.i("finalList:${temp.size},elect:$flag,enable=$it", "ElectAppointmentViewModelForMqtt")
                        // _addEnable is written as a side effect of this map, so it changes on
                        // every device emission; it becomes false once checkMax reports the limit
                        // for this count.
                        _addEnable.value = it
                        temp
                    }
            }
                ?: run {
                    // With no device data, the list is empty and adding stays enabled.
                    _addEnable.value = true
                    emptyList()
                }
        }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            initialValue = emptyList(),
        )

    /**
     * _list is started Eagerly in viewModelScope, so it collects and keeps _addEnable current even
     * with no UI collector; until the first device emission its value is the empty initial list.
     */
    override val list: StateFlow<List<Appointment>>
        get() = _list


    /**
     * Returns without emitting anything when there is no current device. The value returned by
     * tryGetAppointmentFromMqtt is not used; the list exposed to callers comes only from _list.
     */
    private fun list() {
        val device = DeviceStore.current.currentStoveDevice ?: return
        viewModelScope.launch {
            try {
                privateEffect.emit(
                    Effect.ListEffect(ActionParamState.Start("开始", param = device)),
                )
                withContext(Dispatchers.IO) {
                    tryGetAppointmentFromMqtt(device)
                }
            } catch (e: Throwable) {
                privateEffect.emit(
                    Effect.ListEffect(
                        ActionParamState.Fail(
                            parseException(e),
                            cause = e,
                            param = device,
                        ),
                    ),
                )
            } finally {
                // Running in finally means Completed follows Start whether the fetch succeeded or
                // failed.
                privateEffect.emit(
                    Effect.ListEffect(ActionParamState.Completed(device)),
                )
            }
        }
    }


    /**
     * Emits no Start or Success, only Fail on an exception and Completed in every case that gets
     * past the device check.
     */
    private fun delete(
        appointment: Appointment,
    ) {
        val device = DeviceStore.current.currentStoveDevice ?: return
        viewModelScope.launch {
            try {
                val tempDevice = device.device
                withContext(Dispatchers.IO) {
                    DeviceStore.current.mqttManager.publishRemoveAppointment(
                        tempDevice,
                        appointment,
                    )
                    // Publish, delay and fetch run in sequence, so a throwing publish skips the
                    // fetch and goes straight to the Fail effect.
                    delay(DELAY_MQTT)
                    tryGetAppointmentFromMqtt(device)
                }
            } catch (e: Throwable) {
                privateEffect.emit(
                    Effect.DeleteEffect(
                        ActionParamState.Fail(
                            parseException(e),
                            cause = e,
                            param = device,
                        ),
                    ),
                )
            } finally {
                privateEffect.emit(
                    Effect.DeleteEffect(
                        ActionParamState.Completed(device),
                    ),
                )
            }
        }
    }


    private fun add(
        appointment: Appointment,
    ) {
        val device = DeviceStore.current.currentStoveDevice ?: return
        viewModelScope.launch {
            // The lock covers the whole attempt, including the delay and the fetch. A second add
            // therefore waits at least DELAY_MQTT and reads _list only after the first add's
            // fetch.
            addMutex.withLock {
            try {
                privateEffect.emit(
                    Effect.AddEffect(ActionParamState.Start("开始", param = device)),
                )
                val tempDevice = device.device
                // This snapshot is used both for the conflict check and for generating the new id,
                // so both see the same list.
                val tempList: List<Appointment> = _list.value
                val changeToList = tempDevice.parseProduct() == ElectHeaterProduct
                // A non-null result from isCoverToList is treated as a conflict: it goes into
                // AddFailException and nothing is published. Add passes false as the second
                // argument, where edit passes true.
                appointment.isCoverToList(tempList, false, changeToList)?.let {
                    privateEffect.emit(
                        Effect.AddEffect(
                            ActionParamState.Fail(
                                "添加预约失败",
                                AddFailException("添加预约失败", it),
                                device,
                            ),
                        ),
                    )
                } ?: run {
                    withContext(Dispatchers.IO) {
                        // The caller's id is replaced by one from Appointment.createID, computed
                        // from the snapshot and the product flag.
                        val tempAppointment: Appointment = appointment.copy(
                            id = Appointment.createID(
                                tempList,
                                changeToList,
                            ),
                        )
                        DeviceStore.current.mqttManager.publishAddOrUpdateAppointment(
                            tempDevice, tempAppointment,
                        )
                        delay(DELAY_MQTT)
                        tryGetAppointmentFromMqtt(device)
                    }
                    // Success carries the appointment as passed in, not tempAppointment with the
                    // generated id.
                    privateEffect.emit(
                        Effect.AddEffect(
                            ActionParamState.Success(
                                appointment,
                                "结束",
                                param = device,
                            ),
                        ),
                    )
                }
            } catch (e: Throwable) {
                // The message comes from parseException(e); the AddFailException here has a null
                // second argument.
                privateEffect.emit(
                    Effect.AddEffect(
                        ActionParamState.Fail(
                            parseException(e),
                            AddFailException("修改预约失败", null),
                            param = device,
                        ),
                    ),
                )
            } finally {
                privateEffect.emit(
                    Effect.AddEffect(
                        ActionParamState.Completed(device),
                    ),
                )
            }
            }
        }
    }


    /**
     * Edit publishes the appointment with its own id unchanged. It does not take addMutex, so it
     * can run alongside an add.
     */
    private fun edit(
        appointment: Appointment,
        onlyEditOpen: Boolean,
    ) {
        val device = DeviceStore.current.currentStoveDevice ?: return
        viewModelScope.launch {
            try {
                privateEffect.emit(
                    Effect.EditEffect(ActionParamState.Start("开始", param = device)),
                )
                val tempDevice = device.device
                val tempList = _list.value
                val changeToList = tempDevice.parseProduct() == ElectHeaterProduct
                // Same conflict check as add but with true as the second argument; a non-null
                // result fails the edit without publishing.
                appointment.isCoverToList(tempList, true, changeToList)?.let {
                    privateEffect.emit(
                        Effect.EditEffect(
                            ActionParamState.Fail(
                                "修改预约失败",
                                AddFailException("修改预约失败", it),
                                device,
                            ),
                        ),
                    )
                } ?: run {
                    LogUtil.d("edit start 1", "_appointment_")
                    withContext(Dispatchers.IO) {
                        LogUtil.d("edit start 2.2 修改 $appointment", "_appointment_")
                        DeviceStore.current.mqttManager.publishAddOrUpdateAppointment(
                            tempDevice,
                            appointment,
                        )
                        delay(DELAY_MQTT)
                        tryGetAppointmentFromMqtt(device)
                    }
                    // The Success payload here is the constant true rather than the edited
                    // appointment.
                    privateEffect.emit(
                        Effect.EditEffect(
                            ActionParamState.Success(
                                true,
                                "修改预约失败",
                                param = device,
                            ),
                        ),
                    )

                }
            } catch (e: Throwable) {
                privateEffect.emit(
                    Effect.EditEffect(
                        ActionParamState.Fail(
                            parseException(e),
                            AddFailException("修改预约失败", null),
                            param = device,
                        ),
                    ),
                )
            } finally {
                privateEffect.emit(
                    Effect.EditEffect(ActionParamState.Completed(device)),
                )
            }
        }
    }

    /**
     * Each branch only launches a coroutine, so handleIntent returns before any MQTT round trip
     * finishes; Idle does nothing.
     */
    override suspend fun handleIntent(intent: Intent) {
        when (intent) {
            Intent.Idle -> {}
            is Intent.Add -> {
                add(intent.appointment)
            }

            is Intent.Delete -> {
                delete(intent.appointment)
            }

            is Intent.Edit -> {
                edit(
                    intent.appointment,
                    intent.onlyEditOpen,
                )
            }

            is Intent.List -> {
                list()
            }
        }
    }
}
