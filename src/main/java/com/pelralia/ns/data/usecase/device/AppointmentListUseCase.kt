/*
 * Fetches appointments for the string parameter, using the token from UserHolder. It then stores
 * the list in CurrentDeviceManager and returns it. Start and size messages go to LogUtil and
 * AppointmentActivity.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import com.pelralia.ns.ui.device.AppointmentActivity
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager

import kotlinx.coroutines.channels.ProducerScope

class AppointmentListUseCase : ActionStateUseCase<String, List<Appointment>>() {

    override suspend fun ProducerScope<ActionState<List<Appointment>>>.execute(parameters: String): List<Appointment> {
        add2log( "开始获取=${parameters}")
        val list = DeviceRepositoryX.appointmentList(UserHolder.sToken, parameters)
        // Updating before the return means CurrentDeviceManager already holds the fetched list
        // when the result is delivered.
        CurrentDeviceManager.updateCurrentDeviceAppointment(list)
        add2log("获取成功size=${list.size}")
        return list
    }

    companion object {
        private const val TAG = "_AppointmentListUseCase"
    }

    private fun add2log(msg:String){
        LogUtil.i(TAG, msg )
        AppointmentActivity.add(TAG, msg)
    }
}
