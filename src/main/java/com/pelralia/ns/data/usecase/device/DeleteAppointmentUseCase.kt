/*
 * Deletes one appointment on the current device and reports a Boolean result through a base class
 * set up with a timeout of 5000. The device's `from` picks the path. Baidu devices need a
 * successful HTTP delete before an MQTT removal is published. Self devices go straight to MQTT.
 * Every step is logged through add2log.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.module.mqtt.data.ProductFrom
import com.pelralia.ns.data.module.mqtt.manager.publishRemoveAppointment
import com.pelralia.ns.data.module.mqtt.manager.publishRemoveAppointmentBaidu
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.usecase.core.TimeoutActionStateUseCase
import com.pelralia.ns.ui.device.AppointmentActivity
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

/**
 * 删除预约
 */
class DeleteAppointmentUseCase(
    coroutineScope: CoroutineScope
) : TimeoutActionStateUseCase<DeleteAppointmentParameters, Boolean>(coroutineScope, timeout = 5000) {

    companion object {
        private const val TAG = "_DeleteAppointmentUseCase"
    }

    /**
     * Returns true only when the final MQTT publish reports success. In the Baidu branch, a false
     * HTTP result returns false without publishing or touching the appointment.
     */
    override suspend fun ProducerScope<ActionState<Boolean>>.executeTimeout(
        parameters: DeleteAppointmentParameters
    ): Boolean {
        add2log("开始删除 ${parameters.mac}")
        // The device comes from CurrentDeviceManager rather than from parameters.mac. The MAC is
        // only used in the log line and the HTTP call.
        val device = CurrentDeviceManager.requestDevice()
        val appointment = parameters.appointment

        // The when is used as an expression with no else branch, so it compiles only while Baidu
        // and Self cover every From value.
        return when (device.from) {
            ProductFrom.From.Baidu -> {
                add2log("delete...baidu...http...")
                val httpResult = DeviceRepositoryX.deleteAppointment(
                    parameters.token,
                    parameters.mac,
                    parameters.appointment.id
                )
                add2log("delete...baidu...http result:$httpResult")

                add2log("delete...baidu...mqtt ...")
                val mqttResult = if (httpResult) {
                    // This flips `open` on the caller's own Appointment object before publishing.
                    // The change stays even if the publish fails or mqttManager is null.
                    appointment.open = !appointment.open
                    // A null mqttManager counts as failure.
                    CurrentDeviceManager.mqttManager?.publishRemoveAppointmentBaidu(
                        device,
                        appointment
                    ) ?: false
                } else false
                add2log("delete...baidu...mqtt result:$mqttResult")
                mqttResult
            }

            ProductFrom.From.Self -> {
                add2log("delete...self...mqtt ...")
                // Same flip as the Baidu branch, but done unconditionally here because there is no
                // HTTP step to pass first.
                appointment.open = !appointment.open
                val mqttResult = CurrentDeviceManager.mqttManager?.publishRemoveAppointment(
                    device,
                    appointment
                ) ?: false
                add2log("delete...self...mqtt result:$mqttResult")
                mqttResult
            }
        }
    }

    /**
     * Sends each message under the same TAG to both LogUtil.i and AppointmentActivity.add.
     */
    private fun add2log(msg: String) {
        LogUtil.i(TAG, msg)
        AppointmentActivity.add(TAG, msg)
    }
}
