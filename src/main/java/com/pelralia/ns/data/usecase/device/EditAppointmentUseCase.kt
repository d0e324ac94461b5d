/*
 * Saves an appointment edit for the current device and reports whether it succeeded. The device's
 * origin chooses the path: Baidu devices are updated over HTTP through DeviceRepositoryX first
 * and, only if that returns true, over MQTT; Self devices go straight to MQTT. Every step is
 * logged twice through add2log, and a missing MQTT manager or a false HTTP result makes the
 * outcome false.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.module.mqtt.data.ProductFrom.From
import com.pelralia.ns.data.module.mqtt.manager.publishAddOrUpdateAppointment
import com.pelralia.ns.data.module.mqtt.manager.publishAddOrUpdateAppointmentBaidu
import com.pelralia.ns.data.module.mqtt.manager.publishRemoveAppointmentBaidu
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.usecase.core.TimeoutActionStateUseCase
import com.pelralia.ns.ui.device.AppointmentActivity
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

/**
 * The base class is given a timeout of 5000 along with the caller's coroutine scope.
 */
class EditAppointmentUseCase(coroutineScope: CoroutineScope) : TimeoutActionStateUseCase<EditAppointmentParameters, Boolean>(coroutineScope, timeout = 5000L) {

    companion object{
        private const val TAG="_EditAppointmentUseCase"
    }

    override suspend fun ProducerScope<ActionState<Boolean>>.executeTimeout(
            parameters: EditAppointmentParameters
    ): Boolean {
        // The device comes from CurrentDeviceManager, not from the MAC in the parameters; the MAC
        // is used only for the HTTP call and logging.
        val currentDevice = CurrentDeviceManager.requestDevice()
        add2log("edit 开始 ${parameters.mac}-onlyOpen:${parameters.editOpenOnly}")
        val result: Boolean = when (currentDevice.from) {
            From.Baidu -> {
                add2log("edit...baidu...http ....")
                // HTTP goes first so the MQTT message is sent only after this call returned true;
                // a false result skips MQTT entirely.
                val httpResult = DeviceRepositoryX.editAppointment(parameters.token, parameters.mac, parameters.appointment)
                add2log("edit...baidu...http result:${httpResult}")
                if (httpResult){
                    //<editor-fold desc="mqtt">
                    (when (parameters.editOpenOnly) {
                        true -> {
                            //修改预约开关
                            add2log("edit...baidu...mqtt editOpenOnly ...")
                            // When only the switch is edited, open=true re-publishes the
                            // appointment and open=false publishes its removal instead.
                            when (parameters.appointment.open) {
                                true -> {
                                    add2log("edit...baidu...mqtt editOpenOnly add...")
                                    CurrentDeviceManager.mqttManager?.publishAddOrUpdateAppointmentBaidu(
                                            currentDevice, parameters.appointment
                                    )

                                }
                                false -> {
                                    add2log("edit...baidu...mqtt editOpenOnly remove...")
                                    CurrentDeviceManager.mqttManager?.publishRemoveAppointmentBaidu(
                                            currentDevice, parameters.appointment
                                    )
                                }
                            } ?: false
                        }
                        else -> {
                            add2log("edit...baidu...mqtt  add...")
                            CurrentDeviceManager.mqttManager?.publishAddOrUpdateAppointmentBaidu(
                                    currentDevice, parameters.appointment
                            )
                        }
                    } ?: false).apply {
                        add2log("edit...baidu...mqtt result = ${this}")
                    }//</editor-fold>
                }else{
                    //http 失败
                    false
                }
            }
            // Self devices skip HTTP; a null mqttManager makes the ?. call yield null, which
            // becomes false.
            From.Self -> {
                add2log("edit...self...mqtt ... ")
                (CurrentDeviceManager.mqttManager?.publishAddOrUpdateAppointment(
                        currentDevice, parameters.appointment
                )  ?: false).apply {
                    add2log("edit...self...mqtt result = ${this}")
                }
            }
        }
        return result
    }

    /**
     * Sends each message both to LogUtil at info level and to AppointmentActivity.add under the
     * same tag.
     */
    private fun add2log(msg: String) {
        LogUtil.i(TAG, msg)
        AppointmentActivity.add(TAG,msg)
    }

}
