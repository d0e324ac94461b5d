// The cloud stand-in's stove endpoints: the stove's setting (getOutMode / setOutMode: go-out hours and the two timing
// modes' hour blocks, kept per device in memory), the heating stove's fault descriptions (renaming and deleting a
// device: HeaterEndpoints). Written from the app's DeviceService, StoveSettingResp and the StoveSetting JSON it posts.
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap

private val settings = ConcurrentHashMap<String, JsonObject>()

/** The stove's setting as the cloud keeps it (by mac), an empty one until the app saves one. */
fun CloudServer.stoveSetting(mac: String): JsonObject = settings.getOrPut(mac) {
    JsonParser.parseString("""{"deviceName":"$mac","outModeTime":0,
        "timingSetHour":{"time1":{"open":0,"times":[]},"time2":{"open":0,"times":[]}}}""").asJsonObject
}

/** The heating stove's fault table: what each code means and what to do. */
private val faults = mapOf(
    1 to "点火失败：请检查燃气阀门是否打开，燃气是否充足。",
    2 to "意外熄火：请检查燃气供应及排烟管道。",
    3 to "过热保护：请检查采暖系统水路是否通畅。",
    4 to "水压过低：请给系统补水至1.0~1.5Bar。",
    5 to "风机故障：请联系售后维修。",
)

fun CloudServer.stoveEndpoints() {
    val base = "/web/api/app/device"
    fun CloudServer.Call.device(mac: String?): CloudDevice =
        devices.firstOrNull { it.owner == user && it.mac == mac.orEmpty().lowercase() } ?: throw CloudServer.Failure(404, "设备不存在")
    route("$base/getOutMode") { call -> stoveSetting(call.device(call.fields["deviceName"]).mac) }
    route("$base/setOutMode") { call ->
        val json = JsonParser.parseString(call.body.toString(Charsets.UTF_8)).asJsonObject
        val mac = call.device(json.get("deviceName")?.asString).mac
        val setting = stoveSetting(mac)
        json.get("_outModeTime")?.let { setting.add("outModeTime", it) }
        json.get("timingSetHour")?.let { setting.add("timingSetHour", it) }
        println("[cloud] setOutMode $mac: $setting")
        true
    }
    route("$base/heatingFurnace/fault/description") { call ->
        val code = call.fields["errorCode"]?.toIntOrNull() ?: throw CloudServer.Failure(400, "errorCode")
        faults[code] ?: "未知故障，请联系售后。"
    }
}
