/*
 * Picks a path by the device's origin. A Baidu device first gets an appointment id from an HTTP
 * call through DeviceRepositoryX. Any other device gets a locally generated id. In both cases the
 * appointment, now carrying that id, is published to the device through the current MQTT manager.
 * Each step is logged both to LogUtil and to AppointmentActivity.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.module.mqtt.data.ProductFrom
import com.pelralia.ns.data.module.mqtt.manager.publishAddOrUpdateAppointment
import com.pelralia.ns.data.module.mqtt.manager.publishAddOrUpdateAppointmentBaidu
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import com.pelralia.ns.ui.device.AppointmentActivity
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager

import kotlinx.coroutines.channels.ProducerScope

/**
 * Adds an appointment and pushes it to the device over MQTT.
 */
class AddAppointmentUseCase : ActionStateUseCase<AddAppointmentParameters, Boolean>(){

    /**
     * Returns the MQTT publish outcome. Both branches overwrite the caller's appointment id.
     */
    override suspend fun ProducerScope<ActionState<Boolean>>.execute(parameters: AddAppointmentParameters): Boolean {
        add2log("AddAppointment mac=${parameters.mac} ")
        // Only the Baidu origin makes the HTTP request; every other origin takes the local-id
        // branch.
        val addBaidu = parameters.device.from == ProductFrom.From.Baidu

        val appointment = parameters.appointment
        val device = parameters.device
        if (addBaidu) {
            add2log("[addAppointment]baidu http request... }")
            val id = DeviceRepositoryX.addAppointment(parameters.token, parameters.mac, parameters.appointment)

            add2log("[addAppointment]baidu http result : addId=${id}")
            add2log("[push 2 mqtt]baidu ...")

            // The id is set before publishing, so the MQTT message carries the id the HTTP call
            // returned.
            appointment.id = id

            // Without an MQTT connection the push counts as failed
            val result = CurrentDeviceManager.mqttManager?.let {
                it.publishAddOrUpdateAppointmentBaidu(
                        device = device, appointment = appointment)
            } ?: false

            add2log("[push 2 mqtt]baidu result:${result}")

            return result
        } else {
            add2log("[push 2 mqtt]self ...")
            // No HTTP request on this path: the id comes from Appointment.createID() and is
            // converted to a string before the MQTT publish.
            appointment.id = Appointment.createID().toString()
            val result = CurrentDeviceManager.mqttManager?.let {
                it.publishAddOrUpdateAppointment(
                        device = device, appointment = appointment)
            } ?: false
            add2log("[push 2 mqtt]self result:${result}")
            return result
        }
    }

    companion object {
        private const val TAG = "_AddAppointmentUseCase_"
    }

    /**
     * Sends each message to LogUtil and to AppointmentActivity.add, both under the same TAG.
     */
    private fun add2log(msg:String){
        LogUtil.i(TAG, msg )
        AppointmentActivity.add(TAG, msg)
    }

}
