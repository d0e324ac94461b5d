/*
 * Converts the HTTP statistics response into non-null objects and formats each entry's time text
 * for display. The label helpers parse yyyy-MM-dd for week and month cycles or yyyy-MM for year
 * cycles, and return the raw text when parsing fails. The list helpers pick entries by time text
 * or by usage.
 */
package com.pelralia.ns.ui.device.splus.vo

import com.pelralia.ns.data.module.http.resp.StatisticalResp
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * s+统计数据
 * @param deviceName 设备名称
 * @param data 统计数据
 * @param type 类型
 */
class StatisticalBo(
    val deviceName: String,
    val data: List<StatisticalRespInnerBo>,
    val type: Int
)

/**
 * A null data list becomes an empty list, and a null usage, time, name or type becomes 0 or an
 * empty string.
 */
fun StatisticalResp.toBo(): StatisticalBo = StatisticalBo(
    deviceName = this.deviceName.orEmpty(),
    data = this.data?.map {
        StatisticalRespInnerBo(
            usedData = it.usedData ?: 0,
            time = it.time.orEmpty(),
        )
    }.orEmpty(),
    type = this.type ?: 0,
)

/**
 * Each formatter uses the default locale and is built on first use, then shared.
 */
private val SDF_FROM_HTTP_YMD by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
private val SDF_FROM_HTTP_YM by lazy { SimpleDateFormat("yyyy-MM", Locale.getDefault()) }
private val SDF_TO_DETAIL by lazy { SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()) }
private val SDF_TO_LABEL by lazy { SimpleDateFormat("MM/dd", Locale.getDefault()) }
private val SDF_TO_LABEL_YM by lazy { SimpleDateFormat("yyyy/MM", Locale.getDefault()) }

/**
 * Returns null instead of throwing, so callers can chain ?: fallbacks.
 */
private fun parseTimeFromHttp(time: String, format: SimpleDateFormat): Long? {
    return runCatching {
        format.parse(time)?.time
    }.getOrNull()
}

@Deprecated(
    message = "delete",
    replaceWith = ReplaceWith("labelDetail(cycle)")
)
/**
 * Tries yyyy-MM-dd and then yyyy-MM, and shows both as yyyy/MM/dd, so a month-only value gains day
 * 01.
 */
val StatisticalRespInnerBo.labelDetail: String
    get() = parseTimeFromHttp(time, SDF_FROM_HTTP_YMD)
        ?.let { SDF_TO_DETAIL.format(it) }
        ?: parseTimeFromHttp(time, SDF_FROM_HTTP_YM)
            ?.let { SDF_TO_DETAIL.format(it) }
        ?: time

/**
 * Week and month map yyyy-MM-dd to yyyy/MM/dd, and year maps yyyy-MM to yyyy/MM.
 */
fun StatisticalRespInnerBo.labelDetail(cycle: Cycle): String {
    val fromHttpTimeFormat = when (cycle) {
        Cycle.WEEK, Cycle.MONTH -> SDF_FROM_HTTP_YMD
        Cycle.YEAR -> SDF_FROM_HTTP_YM
    }
    val toDetailTimeFormat = when (cycle) {
        Cycle.WEEK, Cycle.MONTH -> SDF_TO_DETAIL
        Cycle.YEAR -> SDF_TO_LABEL_YM
    }
    return parseTimeFromHttp(time, fromHttpTimeFormat)
        ?.let { toDetailTimeFormat.format(it) }
        ?: time
}

/**
 * Works like labelDetail(cycle), but week and month labels drop the year and give MM/dd.
 */
fun StatisticalRespInnerBo.label(cycle: Cycle): String {
    val fromHttpTimeFormat = when (cycle) {
        Cycle.WEEK, Cycle.MONTH -> SDF_FROM_HTTP_YMD
        Cycle.YEAR -> SDF_FROM_HTTP_YM
    }
    val toLabelTimeFormat = when (cycle) {
        Cycle.WEEK, Cycle.MONTH -> SDF_TO_LABEL
        Cycle.YEAR -> SDF_TO_LABEL_YM
    }
    return parseTimeFromHttp(time, fromHttpTimeFormat)
        ?.let { toLabelTimeFormat.format(it) }
        ?: time
}

@Deprecated(
    message = "delete",
    replaceWith = ReplaceWith("label(cycle)")
)
val StatisticalRespInnerBo.label: String
    get() = parseTimeFromHttp(time, SDF_FROM_HTTP_YMD)
        ?.let { SDF_TO_LABEL.format(it) }
        ?: parseTimeFromHttp(time, SDF_FROM_HTTP_YM)
            ?.let { SDF_TO_LABEL.format(it) }
        ?: time

/**
 * Only yyyy-MM-dd is tried, so a month-only time or any other failure yields 0.
 */
val StatisticalRespInnerBo.timeLong: Long
    get() = try {
        SDF_FROM_HTTP_YMD.parse(time)?.time ?: 0L
    } catch (e: Exception) {
        0L
    }

/**
 * Compares time as text, which follows date order for zero-padded values; on ties the later
 * element wins, and an empty list gives null.
 */
fun List<StatisticalRespInnerBo>.start(): StatisticalRespInnerBo? = takeIf { it.isNotEmpty() }
    ?.let { list ->
        list.fold(list.first()) { acc, it ->
            if (it.time <= acc.time) it else acc
        }
    }

fun List<StatisticalRespInnerBo>.end(): StatisticalRespInnerBo? = takeIf { it.isNotEmpty() }
    ?.let { list ->
        list.fold(list.first()) { acc, it ->
            if (it.time >= acc.time) it else acc
        }
    }

/**
 * The strict > keeps the first of several equal maxima.
 */
fun List<StatisticalRespInnerBo>.max(): StatisticalRespInnerBo? = takeIf { it.isNotEmpty() }
    ?.let { list ->
        list.fold(list.first()) { acc, it ->
            if (it.usedData > acc.usedData) it else acc
        }
    }
