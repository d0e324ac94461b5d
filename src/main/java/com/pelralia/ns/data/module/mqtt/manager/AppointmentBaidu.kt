/*
 * Builds timed-appointment messages keyed by regularTime for one device family and sends them
 * through the manager's publish; every entry point throws IllegalStateException when the receiver
 * is a BaiduMqttManager.
 */
package com.pelralia.ns.data.module.mqtt.manager

import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.end
import com.pelralia.ns.data.model.start
import com.pelralia.ns.data.module.mqtt.data.MqttDevice

private const val KEY_set = "regularTime"
private const val KEY_mode_repeat = "repeat"
private const val KEY_mode_normal = "normal"
private const val KEY_remove = "removeRegularTime"

internal suspend fun AbsMqttManager.publishAddOrUpdateAppointmentBaidu(
    device: MqttDevice,
    appointment: Appointment
): Boolean {
    return if (this is BaiduMqttManager) {
        throw IllegalStateException("BaiduMqttManager不支持publishAddAppointment")
    } else {
        if (appointment.open) {
            //当打开该功能时才需要发送增加预约
            val message2 = SetRegularTimeMQTTMessage(appointmentAddBaidu(appointment))
            publish(device, message2)
        } else {
            // Returns true without publishing, so callers see success for a closed appointment.
            true
        }
    }
}

internal suspend fun AbsMqttManager.publishRemoveAppointmentBaidu(
    device: MqttDevice,
    appointment: Appointment
): Boolean {
    return if (this is BaiduMqttManager) {
        throw IllegalStateException("BaiduMqttManager不支持publishAddAppointment")
    } else {
        val message2 = RemoveRegularTimeMQTTMessage(appointmentRemoveBaidu(appointment))

        publish(device, message2)
    }
}

internal suspend fun AbsMqttManager.publishAppointmentListBaidu(
    device: MqttDevice,
): Boolean {
    return if (this is BaiduMqttManager) {
        throw IllegalStateException("BaiduMqttManager不支持publishAddAppointment")
    } else {
        // Both branches throw, so this function never returns normally.
        throw IllegalStateException("百度热水器MQTT没有定义获取列表，baidu预约列表从服务器获取")

    }
}


/**
 * 截取ID的前6位作为设备端预约ID
 */
private fun tryGetAppointmentID(id: String): String {
    return try {
        // Keeps at most the first six characters: "12345678" becomes "123456", while a shorter ID
        // is returned unchanged.
        id.take(6)
    } catch (e: Throwable) {
        ""
    }
}

private fun appointmentRemoveBaidu(
    data: Appointment,
): Map<String, Any> {
    // The removal payload is a single key holding the truncated ID, so two appointments sharing
    // their first six characters map to the same device ID.
    return mapOf(KEY_remove to tryGetAppointmentID(data.id))
}

private fun appointmentAddBaidu(
    data: Appointment,
): Map<String, Any> {
    val mode = when (data.mode) {
        Appointment.Mode.Cycle -> KEY_mode_repeat
        Appointment.Mode.Once -> KEY_mode_normal
    }
    // Nests the data as regularTime, then repeat or normal, then (truncated id, start, end); Cycle
    // selects repeat and Once selects normal.
    return mapOf(KEY_set to mapOf(mode to AppointmentSetParam(
        tryGetAppointmentID(data.id),
        data.start,
        data.end
    )))
}
