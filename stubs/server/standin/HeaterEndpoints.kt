// The cloud stand-in's endpoints for a water heater's screens (written from the app's DeviceService, UserService and
// their response classes): a fault's description, rename, delete, the older panel's writes over HTTP (setProperty,
// passed on to the device that plays it; the cloud then publishes the device's new state on its Baidu shadow topic),
// its appointments kept by the cloud (regularTime) and the MQTT login it hands out (user/mqtt/register: the user's id
// and a token, which the broker stand-in accepts).
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/** The faults a water heater reports (its errorCode by number, however the app writes it: `2` or `02`) and what the cloud says of them. */
private val faults = mapOf(
    1 to "点火失败：请检查燃气阀门是否打开、燃气是否充足",
    2 to "意外熄火：请检查燃气压力与排烟管道",
    3 to "过热保护：出水温度过高，请关机冷却后重试",
    5 to "温度传感器故障：请联系售后检修",
    6 to "风机故障：请联系售后检修",
)

/** The appointments the cloud keeps for each device (the older panel's path), by mac. */
private val regularTimes = ConcurrentHashMap<String, MutableList<MutableMap<String, Any>>>()
private val regularTimeIds = AtomicLong(100)

fun CloudServer.heaterEndpoints() {
    val base = "/web/api/app/device"
    fun CloudServer.Call.device(key: String = "mac"): CloudDevice {
        val mac = fields[key].orEmpty().lowercase()
        return devices.firstOrNull { it.owner == user && it.mac == mac } ?: throw CloudServer.Failure(404, "设备不存在")
    }
    route("$base/fault/descrption") { call ->
        faults[call.fields["errorCode"].orEmpty().toIntOrNull()] ?: "未知故障，请联系售后"
    }
    route("$base/update/deviceNickName") { call ->
        val name = call.fields["deviceNickName"].orEmpty().trim()
        if (name.isEmpty()) throw CloudServer.Failure(400, "名称不能为空")
        call.device().nickName = name
        null
    }
    route("$base/delete") { call ->
        val device = call.device()
        devices.remove(device)
        regularTimes.remove(device.mac)
        device.player.disconnect()
        null
    }
    route("$base/setProperty") { call ->
        val name = call.fields["propertyName"].orEmpty()
        val value = call.fields["propertyValue"]?.toIntOrNull() ?: throw CloudServer.Failure(400, "属性值错误")
        val device = call.device()
        device.player.set(JsonObject().apply { addProperty(name, value) })
        // the older platform's cloud keeps the device's new state on its shadow topic (retained: the last state)
        MqttClient(StandIns.broker.url, "shadow:${device.mac}:${System.nanoTime()}", MemoryPersistence()).run {
            connect(MqttConnectOptions().apply { userName = device.player.username; password = device.player.secret.toCharArray() })
            // the shadow tells the device's connection as "online" / "offline" under status
            val shadow = JsonParser.parseString(device.player.properties).asJsonObject
                .apply { addProperty("status", if (device.player.online) "online" else "offline") }
            publish("\$baidu/iot/shadow/${device.mac}/update", MqttMessage(shadow.toString().toByteArray()).apply { qos = 1; isRetained = true })
            disconnect()
            close()
        }
        null
    }
    fun CloudServer.Call.regularTime(id: String) = mutableMapOf<String, Any>(
        "id" to id, "deviceName" to fields["deviceName"].orEmpty().lowercase(),
        "timeRepeat" to (fields["repeat"]?.toIntOrNull() ?: 0), "open" to (fields["open"]?.toIntOrNull() ?: 0),
        "startHour" to (fields["startHour"]?.toIntOrNull() ?: 0), "startMinute" to (fields["startMinute"]?.toIntOrNull() ?: 0),
        "endHour" to (fields["endHour"]?.toIntOrNull() ?: 0), "endMinute" to (fields["endMinute"]?.toIntOrNull() ?: 0),
    )
    fun CloudDevice.times() = regularTimes.getOrPut(mac) { java.util.concurrent.CopyOnWriteArrayList() }
    route("$base/getRegularTime") { call -> call.device("deviceName").times() }
    route("$base/add/regularTime") { call ->
        val times = call.device("deviceName").times()
        if (times.size >= 10) throw CloudServer.Failure(400, "预约定时不能超过10个")
        regularTimeIds.incrementAndGet().toString().also { times += call.regularTime(it) }
    }
    route("$base/update/regularTime") { call ->
        val times = call.device("deviceName").times()
        val index = times.indexOfFirst { it["id"] == call.fields["id"] }
        if (index < 0) throw CloudServer.Failure(404, "预约不存在")
        times[index] = call.regularTime(call.fields["id"].orEmpty())
        null
    }
    route("$base/delete/regularTime") { call ->
        if (!call.device("deviceName").times().removeIf { it["id"] == call.fields["id"] }) throw CloudServer.Failure(404, "预约不存在")
        null
    }
    route("/web/api/app/user/mqtt/register") { call ->
        mapOf("username" to call.user!!.id, "password" to issueToken(call.user), "clientId" to call.user.id)
    }
}
