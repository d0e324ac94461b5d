/*
 * Shared chart helpers: period lengths in milliseconds, unit and label text per Type, the x-axis
 * length per type and cycle, and an empty-marker check for MPAndroidChart entries.
 */
package com.pelralia.ns.ui.device.splus.vo

import com.github.mikephil.charting.data.Entry

private const val ONE_DAY = 1000 * 60 * 60 * 24L

const val ONE_WEEK = 7 * ONE_DAY
/**
 * A month counts as 30 days and a year as 365, whatever the calendar.
 */
const val ONE_MONTH = 30 * ONE_DAY
const val ONE_YEAR = 365 * ONE_DAY


internal val Type.unit: String
    get() = when (this) {
        Type.Water -> "L"
        Type.GAS -> "MJ"
    }
internal val Type.subTitle: String
    get() = when (this) {
        Type.Water -> "用水量(L)"
        Type.GAS -> "用气量(MJ)"
    }
internal val Type.desc: String
    get() = when (this) {
        Type.Water -> "总用水量"
        Type.GAS -> "总用气量"
    }

const val Entry_EMPTY = "empty"


/**
 * 计算数据极限值 ，横坐标最大值
 */
fun calMaxLabel(type: Type, cycle: Cycle): Int {
    return when (type) {
        Type.Water -> {
            when (cycle) {
                Cycle.WEEK -> 7
                Cycle.MONTH -> 31
                Cycle.YEAR -> 365
            }
        }

        Type.GAS -> {
            when (cycle) {
                Cycle.WEEK -> 7
                Cycle.MONTH -> 31
                Cycle.YEAR -> 365
            }
        }
    }
}

/**
 * Only entries whose data equals the Entry_EMPTY string count as empty.
 */
val Entry.isEmpty: Boolean
    get() = data == Entry_EMPTY
