// The cloud stand-in's endpoint for the S-plus usage statistics (device/waterGas/record), written from the app's
// DeviceService.waterGasRecord and its StatisticalResp: each device's daily water and gas use, kept in memory, summed
// by day over the last week or month, or by month over the last year.
package standin

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap

/** One day's use of a device: type 1 water, 2 gas. */
class Usage(val day: LocalDate, val type: Int, val used: Int)

private val byDevice = ConcurrentHashMap<String, MutableList<Usage>>()

/** Records [used] of [type] (1 water, 2 gas) by the device [mac] on [day]. */
fun CloudServer.recordUsage(mac: String, day: LocalDate, type: Int, used: Int) {
    byDevice.getOrPut("${System.identityHashCode(this)}/${mac.lowercase()}") { java.util.concurrent.CopyOnWriteArrayList() }
        .add(Usage(day, type, used))
}

fun CloudServer.electEndpoints() {
    route("/web/api/app/device/waterGas/record") { call ->
        val mac = call.fields["deviceName"].orEmpty().lowercase()
        devices.firstOrNull { it.owner == call.user && it.mac == mac } ?: throw CloudServer.Failure(404, "设备不存在")
        val type = call.fields["type"]?.toIntOrNull() ?: 1
        val records = byDevice["${System.identityHashCode(this)}/$mac"].orEmpty().filter { it.type == type }
        val today = LocalDate.now()
        val data = when (call.fields["timeType"]?.toIntOrNull()) {
            3 -> (11 downTo 0).map { today.minusMonths(it.toLong()).withDayOfMonth(1) }.map { month ->
                mapOf("time" to month.format(DateTimeFormatter.ofPattern("yyyy-MM")),
                    "usedData" to records.filter { it.day.year == month.year && it.day.month == month.month }.sumOf { it.used })
            }
            else -> (if (call.fields["timeType"] == "2") 29L else 6L).let { span ->
                (span downTo 0).map { today.minusDays(it) }.map { day ->
                    mapOf("time" to day.toString(), "usedData" to records.filter { it.day == day }.sumOf { it.used })
                }
            }
        }
        mapOf("deviceName" to mac, "type" to type, "data" to data)
    }
}
