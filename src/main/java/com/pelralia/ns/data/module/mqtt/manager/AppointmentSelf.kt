/*
 * Converts appointments to and from the packed-time records exchanged with devices, and publishes
 * add, remove and list requests; each publisher throws when the receiver is a BaiduMqttManager.
 * Add and remove share one message shape and differ only in the operate flag that toInner sets.
 */
package com.pelralia.ns.data.module.mqtt.manager

import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.hadlinks.AttributeMQTTMessage
import com.pelralia.ns.data.module.mqtt.hadlinks.SetMQTTMessage
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass

private fun numToStr(num: Int, max: Int): String {
   return when {
      num < 0 -> "00"
      num < 10 -> "0$num"
      num > max -> "$max"
      else -> "$num"
   }
}

fun Appointment.toInner(addOrDelete: Boolean): AppointmentMqttDataInnerOperate {
   // A non-numeric ID such as "abc" falls back to 0.
   val id = try {
      this.id.toLong()
   } catch (e: Throwable) {
      0L
   }

   // Packs the hour into the high byte and the minute into the low byte: 21:04 gives 21 shl 8 or 4
   // = 5380.
   val startTime = this.startHour shl 8 or this.startMin
   val endTime = this.endHour shl 8 or this.endMin

   val repeat = when (this.mode) {
      Appointment.Mode.Cycle -> 1
      Appointment.Mode.Once -> 0
   }

   val open = if (this.open) 1 else 0

   val bean = AppointmentMqttDataInnerOperate(
      if (addOrDelete) 1 else 0,
      id,
      startTime,
      endTime,
      open,
      repeat
   )

   return bean
}

private fun appointmentAdd(
   data: Appointment,
   addOrDelete: Boolean
): AppointmentMqttDataOuterNormal {
   val bean = data.toInner(addOrDelete)

   return AppointmentMqttDataOuterNormal(
      bean
   )
}

/**
 * Reads each time as a count of minutes, so 90 becomes 1:30 and 5380 becomes 89:40.
 */
fun AppointmentMqttDataInner.toBean2(): Appointment {
   return Appointment(
      id.toString(),
      "",
      open = open == 1,
      startHour = this.startTime / 60,
      startMin = this.startTime % 60,
      endHour = this.endTime / 60,
      endMin = this.endTime % 60,
      mode = if (repeat == 1) Appointment.Mode.Cycle else Appointment.Mode.Once
   )
}
/**
 * Reverses the byte packing from toInner: 5380 shr 8 = 21 and 5380 % 256 = 4, giving 21:04. The
 * second constructor argument is left as an empty string.
 */
fun AppointmentMqttDataInner.toBean(): Appointment {
   return Appointment(
      id.toString(),
      "",
      open = open == 1,
      startHour = this.startTime shr 8,
      startMin = this.startTime % 256,
      endHour = this.endTime shr 8,
      endMin = this.endTime % 256,
      mode = if (repeat == 1) Appointment.Mode.Cycle else Appointment.Mode.Once
   )
}
internal suspend fun AbsMqttManager.publishAddOrUpdateAppointment(
    device: MqttDevice,
    appointment: Appointment
): Boolean {
    return if (this is BaiduMqttManager) {
        throw IllegalStateException("BaiduMqttManager不支持publishAddAppointment")
    } else {
        publish(device, SetMQTTMessage(appointmentAdd(appointment, true)))
    }
}

internal suspend fun AbsMqttManager.publishRemoveAppointment(
    device: MqttDevice,
    appointment: Appointment
): Boolean {
    return if (this is BaiduMqttManager) {
        throw IllegalStateException("BaiduMqttManager不支持publishAddAppointment")
    } else {
        val message = SetMQTTMessage(appointmentAdd(appointment, false))
        publish(device, message)
    }
}

internal suspend fun AbsMqttManager.publishAppointmentList(
    device: MqttDevice,
): Boolean {
    return if (this is BaiduMqttManager) {
        throw IllegalStateException("BaiduMqttManager不支持publishAddAppointment")
    } else {
        // Requests the Time attribute key rather than setting a value; the Boolean is only the
        // publish result.
        val message = AttributeMQTTMessage(AttributeMQTTMessage(SelfHeaterPropertyClass.Time.key).create())
        publish(device, message)
    }
}

/**
 * Public entry to the same payload builder the publishers use.
 */
fun appointmentAddInternal(
   data: Appointment,
   addOrDelete: Boolean
): AppointmentMqttDataOuterNormal {
   return appointmentAdd(data, addOrDelete)
}
