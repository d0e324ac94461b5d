/*
 * These extension helpers format an appointment's times and convert them to minutes since
 * midnight. They also check whether a new or edited appointment overlaps the entries of a list.
 * For a new appointment, isCoverToList enforces the count cap from Appointment.createMax. For an
 * edit, it requires the appointment's id to already be in the list. In both cases it returns the
 * first overlapping entry of the same mode, and overlaps between different modes are ignored.
 */
@file:JvmName("AppointmentKt")

package com.pelralia.ns.data.model

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.util.time2str

val Appointment.start: String
    get() = "${time2str(startHour)}:${time2str(startMin)}"
val Appointment.end: String
    get() = "${time2str(endHour)}:${time2str(endMin)}"

fun isOpened(list: List<Appointment>): Boolean = list.any { it.open }

val List<Appointment>.isOpenedExt: Boolean
    get() = isOpened(this)

/**
 * This gives minutes since midnight, so 8:30 becomes 8 * 60 + 30 = 510.
 */
val Appointment.startTimeTemp: Int
    get() = startHour.timeTemp(startMin)
val Appointment.endTimeTemp: Int
    get() = endHour.timeTemp(endMin)
private fun Int.timeTemp(min: Int) = (this * 60) + min

/**
 * This is true only when all four time fields hold their default of zero.
 */
val Appointment.NAN: Boolean
    get() = startHour == 0 && startMin == 0 && endHour == 0 && endMin == 0

// True when both time ranges are valid and one lies entirely before the other.
internal fun Appointment.isNotCover(other: Appointment): Boolean {
    val r1 = this.startTimeTemp < this.endTimeTemp
    val r2 = other.startTimeTemp < other.endTimeTemp
    // The comparisons are strict, so ranges that touch count as covering: 8:00-9:00 against
    // 9:00-10:00 compares 540 with 540. A range whose start is not before its end, such as one
    // passing midnight, is also always treated as covering.
    val r3 = this.startTimeTemp > other.endTimeTemp
    val r4 = this.endTimeTemp < other.startTimeTemp
    return r1 && r2 && (r3 || r4)
}

internal fun Appointment.isCoverToSingle(appointment: Appointment, edit: Boolean = false): Appointment? {
    return null
}

internal fun Appointment.isCoverToList(list: List<Appointment>?, edit: Boolean = false, elect: Boolean = false): Appointment? {

    LogUtil.e("edit:$edit elect:$elect list:$list", "isCoverToList")

    if (list.isNullOrEmpty()) return null
    if (edit) {
        // Edits of an elect appointment skip the overlap check entirely.
        if (elect) return null
        val exist = list.any { this.id == it.id }
        LogUtil.e("exsit:$exist", "isCoverToList")
        // The filter keeps only the entries whose range overlaps this one.
        val filter = list.filterNot { this.isNotCover(it) }
        val cover = filter.firstOrNull { this.mode == it.mode && this.id != it.id }
        LogUtil.e("cover:$cover", "isCoverToList")
        // The first same-mode overlap other than this appointment's own stored copy is returned.
        if (exist) return if (this.id == cover?.id) null else cover
        // An edit whose id is not found in the list ends here.
        throw IllegalStateException("未知的预约")
    } else {
        val max = Appointment.createMax(elect)
        LogUtil.e("max:$max", "isCoverToList")
        // In elect mode, any existing entry is rejected before the generic size check runs.
        if (elect && list.isNotEmpty()) {
            throw IllegalStateException("预约定时不能超过1个")
        }
        if (list.size >= max) {
            throw IllegalStateException("预约定时不能超过${max}个")
        }
        // Entries are checked in list order, and the first same-mode overlap is returned
        // immediately.
        list.forEach {
            val r = !this.isNotCover(it)
            LogUtil.e("r:$r", "isCoverToList")
            if (r) {
                if (mode == it.mode) {
                    LogUtil.e("模式相同时算叠加 $it", "isCoverToList")
                    return it
                } else {
                    LogUtil.e("模式不相同时不算叠加", "isCoverToList")
                }
            }
        }
    }
    return null
}
