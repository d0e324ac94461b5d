/*
 * Appointment is a parcelable time slot with a start and end hour and minute, a once or cycle
 * mode, and the mac of the device it belongs to. Its companion hands out ids and caps how many
 * slots a list may hold. With the elect flag the cap is one slot, and the id is always "1";
 * otherwise the cap is ten. Parsing from JSON is delegated to parseAppointment.
 */
package com.pelralia.ns.data.model

import android.os.Parcelable
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.module.mqtt.data.parseAppointment
import kotlinx.parcelize.Parcelize
import kotlin.random.Random

@Parcelize
data class Appointment(
    var id: String = "",
    val deviceName: String = "",
    var open: Boolean = false,
    val startHour: Int = 0,
    val startMin: Int = 0,
    val endHour: Int = 0,
    val endMin: Int = 0,
    val mode: Mode = Mode.Once,
    /** The device the appointment belongs to; set to the current device's mac at save time. */
    val mac: String = "",
) : Parcelable {

    sealed class Mode : Parcelable {
        @Parcelize
        object Once : Mode()

        @Parcelize
        object Cycle : Mode()
    }

    companion object {
        private const val Appointment_ID_Default = "1"

        fun createID(): String {
            // The result is a random value from 0 up to Int.MAX_VALUE minus one, and it is not
            // checked against any existing list.
            return Random.nextInt(Int.MAX_VALUE).toString()
        }

        // Picks the lowest id in 1..max that is not used by the list yet.
        fun createID(list: List<Appointment>, isElect: Boolean): String {
            if (isElect) return Appointment_ID_Default
            if (list.isEmpty()) return Appointment_ID_Default
            val max = createMax(isElect)
            // A full list is rejected before any search is made. For example, ten non-elect slots
            // throw here.
            if (list.size >= max) {
                throw IllegalStateException("预约定时不能超过${max}个")
            }

            LogUtil.i("createID list:$list", tag = "Appointment_")

            // For example, if the list holds ids "1" and "3", then notUse is [2, 4..10] and the
            // method returns "2".
            val notUse = (1..max).filterNot { value ->
                val has = list.any { it.id == value.toString() }
                LogUtil.i(" ->has[$value]:$has", tag = "Appointment_")
                has
            }

            LogUtil.i("createID unUse:$notUse", tag = "Appointment_")

            return if (notUse.isEmpty())
                throw IllegalStateException("没有可用的ID")
            else
                notUse[0].toString()
        }

        @JvmStatic
        internal fun createMax(elect: Boolean) = if (elect) 1 else 10

        fun from(json: String, elect: Boolean = false): List<Appointment> = parseAppointment(json, elect)

        @JvmStatic
        fun checkMax(cur: Int, elect: Boolean) = cur >= createMax(elect)
    }
}
