/*
 * Keeps the appointment list of the current stove device and runs list, delete, add and edit
 * actions against that device. handleIntent routes each intent to a private action that reads the
 * current stove from DeviceStore, returns without emitting anything if there is none, and
 * otherwise launches a coroutine in viewModelScope. Each coroutine emits Start, then Success or
 * Fail, then Completed from its finally block through privateEffect, with every device or HTTP
 * call moved to Dispatchers.IO. The shared state is _list, exposed read-only as list and replaced
 * only by a fetch that succeeded. Add and edit fetch the device's list and check the appointment
 * for conflicts with isCoverToList before any write, and forward written appointments to
 * ElectHeatingViewModel.sendAppointment.
 */
package com.pelralia.ns.ui.device.elect.mvx

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.base.ActionParamState
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.isCoverToList
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.parseException
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.vm.AddFailException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the base view model's list property and handleIntent; privateEffect is the one
 * channel through which every action reports its progress and result.
 */
class ElectAppointmentViewModel : AbsElectAppointmentViewModel() {

    /**
     * Starts empty and stays empty until the first successful fetch; only this class writes it,
     * and a failed fetch leaves the previous contents in place.
     */
    private val _list = MutableStateFlow<List<Appointment>>(emptyList())
    override val list: StateFlow<List<Appointment>> = _list

    /**
     * Loads the device's appointments and publishes them both as a ListEffect and as the new value
     * of _list.
     */
    private fun list() {
        //请验证当前炉子是否有效
        val stoveDevice = DeviceStore.current.currentStoveDevice ?: return
        //update state of list to start
        //更新状态为开始
        viewModelScope.launch {
            // Start is emitted before the IO call so observers can show progress while the fetch
            // runs.
            try {
                //发射【开始中的状态】
                privateEffect.emit(
                    Effect.ListEffect(
                        ActionParamState.Start(
                            "开始",
                            stoveDevice,
                        )
                    )
                )
                val device = stoveDevice.device
                // Any exception thrown by fetchList is rethrown here on the launching coroutine
                // and lands in the catch below, which emits Fail instead of Success.
                val remoteList = withContext(Dispatchers.IO) {
                    fetchList(device = device)
                }
                //发射【成功的状态】
                privateEffect.emit(
                    Effect.ListEffect(
                        ActionParamState.Success(
                            data = remoteList,
                            msg = "结束",
                            param = stoveDevice,
                        )
                    )
                )
                // Assigned after the Success effect, so a collector that reacts to that effect
                // should take the list from its data rather than from list.
                _list.value = remoteList
            } catch (e: Throwable) {
                //检查当前异常信息
                val msg = parseException(e)
                //发射【失败的状态】
                privateEffect.emit(
                    Effect.ListEffect(
                        ActionParamState.Fail(
                            msg = msg,
                            cause = e,
                            param = stoveDevice,
                        )
                    )
                )
            } finally {
                //发射【结束的状态】
                privateEffect.emit(
                    Effect.ListEffect(
                        state = ActionParamState.Completed(param = stoveDevice)
                    )
                )
            }
        }
    }

    /**
     * Deletes one appointment on the device, then refreshes _list if the device reports success.
     */
    private fun delete(appointment: Appointment) {
        //请验证当前炉子是否有效
        val stoveDevice = DeviceStore.current.currentStoveDevice ?: return
        viewModelScope.launch {
            try {
                //发射开始删除action
                privateEffect.emit(
                    Effect.DeleteEffect(
                        ActionParamState.Start(
                            msg = "开始",
                            param = stoveDevice,
                        ),
                    )
                )
                val device = stoveDevice.device
                val isSuccess = withContext(Dispatchers.IO) {
                    // The Boolean answer is kept as is: false is not treated as an error and still
                    // ends in Success with data false.
                    deleteOnDevice(device, appointment)
                }
                // The reload runs only after a confirmed delete. A reload failure is printed but
                // swallowed, so the action still reports Success while _list keeps the old
                // entries, the deleted one included.
                if (isSuccess) {
                    try {
                        val list = withContext(Dispatchers.IO) {
                            fetchList(device)
                        }
                        //更新当前list
                        _list.value = list
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                //发射删除成功
                privateEffect.emit(
                    Effect.DeleteEffect(
                        ActionParamState.Success(
                            data = isSuccess,
                            msg = "结束",
                            param = stoveDevice,
                        )
                    )
                )
            } catch (e: Throwable) {
                // parseException turns the throwable into the message text carried by the Fail
                // state.
                val msg = parseException(e)
                //发射删除失败
                privateEffect.emit(
                    Effect.DeleteEffect(
                        ActionParamState.Fail(
                            msg = msg,
                            cause = e,
                            param = stoveDevice,
                        )
                    )
                )
            } finally {
                //发射删除结束
                privateEffect.emit(
                    Effect.DeleteEffect(
                        ActionParamState.Completed(
                            param = stoveDevice
                        )
                    )
                )
            }
        }
    }

    /**
     * Adds an appointment after checking it against the device's current list, then stores the id
     * the device returns on the same appointment object.
     */
    private fun add(appointment: Appointment) {
        //请验证当前炉子是否有效
        val stoveDevice = DeviceStore.current.currentStoveDevice ?: return
        viewModelScope.launch {
            try {
                //发射开始添加action
                privateEffect.emit(
                    Effect.AddEffect(
                        ActionParamState.Start(
                            msg = "开始",
                            param = stoveDevice,
                        ),
                    )
                )

                val device = stoveDevice.device
                // The conflict check uses a fresh fetch rather than _list, so it sees the device's
                // current appointments even when list() has never run.
                val list = withContext(Dispatchers.IO) {
                    fetchList(device)
                }
                // The product type decides how isCoverToList judges overlaps; any product other
                // than ElectHeaterProduct passes elect = false.
                val isElect = device.parseProduct() == ElectHeaterProduct
                //检查是否合法
                val msg = appointment.isCoverToList(list = list, elect = isElect)
                // A non-null result means the new appointment clashes with the list. The action
                // fails with a fixed message, the value returned by isCoverToList goes into the
                // exception, and nothing is written to the device.
                if (msg != null) {
                    //发射添加失败
                    privateEffect.emit(
                        Effect.AddEffect(
                            ActionParamState.Fail(
                                msg = "添加预约失败",
                                cause = AddFailException(
                                    msg = "添加预约失败",
                                    appointment = msg
                                ),
                                param = stoveDevice,
                            )
                        )
                    )
                } else {
                    val result = withContext(Dispatchers.IO) {
                        addOnDevice(device, appointment)
                    }
                    // Mutates the caller's appointment object, so the same instance with its new
                    // id is what gets sent onward and emitted as Success data.
                    appointment.id = result
                    // Sent before the list reload, so it happens even when that reload later
                    // fails.
                    ElectHeatingViewModel.sendAppointment(appointment)

                    // Like in delete, a failed reload is only printed and does not turn the add
                    // into a failure.
                    try {
                        //重载当前的list
                        val newList = withContext(Dispatchers.IO) {
                            fetchList(device)
                        }
                        _list.value = newList
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    //发射添加成功的action
                    privateEffect.emit(
                        Effect.AddEffect(
                            ActionParamState.Success(
                                data = appointment,
                                msg = "结束",
                                param = stoveDevice,
                            )
                        )
                    )
                }
            } catch (e: Throwable) {
                //发射【添加失败的状态】
                privateEffect.emit(
                    Effect.AddEffect(
                        ActionParamState.Fail(
                            msg = parseException(e),
                            cause = AddFailException(
                                msg = "修改预约失败",
                                appointment = null
                            ),
                            param = stoveDevice,
                        )
                    )
                )
            } finally {
                // Completed is emitted on every path, conflict, success or exception, after the
                // state that ended the action.
                privateEffect.emit(
                    Effect.AddEffect(
                        ActionParamState.Completed(
                            param = stoveDevice
                        )
                    )
                )
            }
        }
    }

    /**
     * Edits an existing appointment, using the same conflict check as add but with edit = true.
     */
    private fun edit(appointment: Appointment) {
        //请验证当前炉子是否有效
        val stoveDevice = DeviceStore.current.currentStoveDevice ?: return
        viewModelScope.launch {
            try {
                //发射修改开始的action
                privateEffect.emit(
                    Effect.EditEffect(
                        ActionParamState.Start(
                            msg = "开始",
                            param = stoveDevice,
                        ),
                    )
                )
                val device = stoveDevice.device
                val list = withContext(Dispatchers.IO) {
                    fetchList(device)
                }

                val isElect = device.parseProduct() == ElectHeaterProduct
                // edit = true is passed so the check can handle the entry being edited, which is
                // still in the fetched list, differently from a new one.
                val msg = appointment.isCoverToList(edit = true, list = list, elect = isElect)
                // A conflict (non-null) fails, as in add.
                if (msg != null) {
                    //发射【修改失败的状态】
                    privateEffect.emit(
                        Effect.EditEffect(
                            ActionParamState.Fail(
                                msg = "修改预约失败",
                                cause = AddFailException(
                                    msg = "修改预约失败",
                                    appointment = msg
                                ),
                                param = stoveDevice,
                            )
                        )
                    )
                } else {
                    // A false result is not an error; it ends in Success with data false, and with
                    // no forwarding and no reload.
                    val result = withContext(Dispatchers.IO) {
                        editOnDevice(device = device, appointment = appointment)
                    }
                    // Forwarded only when the device accepted the edit, as is the list reload
                    // below.
                    if (result) ElectHeatingViewModel.sendAppointment(appointment)
                    // The refreshed list is only requested when the device accepted the change; a
                    // reload failure is swallowed as in add and delete.
                    if (result) {
                        try {
                            val newList = withContext(Dispatchers.IO) {
                                fetchList(device)
                            }
                            //更新当前的list
                            _list.value = newList
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    //发射修改预约成功
                    privateEffect.emit(
                        Effect.EditEffect(
                            ActionParamState.Success(
                                data = result,
                                msg = "结束",
                                param = stoveDevice,
                            )
                        )
                    )
                }
            } catch (e: Throwable) {
                //发射【修改失败的状态】
                privateEffect.emit(
                    Effect.EditEffect(
                        ActionParamState.Fail(
                            msg = parseException(e),
                            cause = AddFailException(
                                msg = "修改预约失败",
                                appointment = null
                            ),
                            param = stoveDevice,
                        )
                    )
                )
            } finally {
                // Completed closes the edit on every path, including the conflict branch that
                // never reaches the device.
                privateEffect.emit(
                    Effect.EditEffect(
                        ActionParamState.Completed(
                            param = stoveDevice
                        )
                    )
                )
            }
        }
    }

    // Device/HTTP calls of the actions above; each is one of the fetch classes in this package.
    private suspend fun fetchList(device: Device): List<Appointment> = ListTryHttpFetch(this, device).fetch()

    /**
     * Its Boolean is passed on unchanged as the data of the DeleteEffect success state.
     */
    private suspend fun deleteOnDevice(device: Device, appointment: Appointment): Boolean =
        DeleteAppointmentCall(device, appointment).fetch()

    /**
     * The returned String becomes the appointment's id in add.
     */
    private suspend fun addOnDevice(device: Device, appointment: Appointment): String =
        AddAppointmentIdFetch(device, appointment).fetch()

    /**
     * Its Boolean decides whether edit forwards the appointment and reloads the list, and is the
     * EditEffect success data.
     */
    private suspend fun editOnDevice(device: Device, appointment: Appointment): Boolean =
        EditAppointmentCall(device, appointment).fetch()

    /**
     * Each branch only launches a coroutine and returns, so this suspend function returns before
     * the action's network work or effects are done. Two intents in a row run concurrently, with
     * no ordering between their effects or _list writes.
     */
    override suspend fun handleIntent(intent: Intent) {
        when (intent) {
            is Intent.Delete -> delete(intent.appointment)
            is Intent.Add -> add(intent.appointment)
            is Intent.Edit -> edit(intent.appointment)
            is Intent.List -> list()
            // Idle produces no effect and leaves _list untouched.
            Intent.Idle -> Unit
        }
    }

    /**
     * Inputs the view sends to handleIntent; the Add, Edit and Delete forms carry the appointment
     * to act on.
     */
    sealed class Intent : IntentViewModel.IIntent {
        object Idle : Intent()
        object List : Intent()
        data class Delete(
            val appointment: Appointment
        ) : Intent()

        data class Edit(
            val appointment: Appointment,
            val onlyEditOpen: Boolean,
        ) : Intent()

        data class Add(
            val appointment: Appointment
        ) : Intent()
    }

    /**
     * Each effect wraps one ActionParamState whose param is the stove device used for the action.
     * List carries the fetched appointments, Add the appointment with its new id, and Delete and
     * Edit the device's Boolean answer.
     */
    sealed interface Effect : IntentViewModel.IEffect {
        class ListEffect(val state: ActionParamState<StoveDevice, List<Appointment>>) : Effect
        class DeleteEffect(val state: ActionParamState<StoveDevice, Boolean>) : Effect
        class AddEffect(val state: ActionParamState<StoveDevice, Appointment>) : Effect
        class EditEffect(val state: ActionParamState<StoveDevice, Boolean>) : Effect
    }
}
