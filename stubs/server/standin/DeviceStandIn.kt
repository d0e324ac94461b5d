// Stand-in for a heater or stove itself (a device, which can't be had here): one per device, it logs in to the
// broker, keeps its properties in a map, takes the app's commands on its DOWN topic and tells its state on UP
// (cmd report, retained: the full map) and STATUS (cmd online, retained, with an offline will). Topics are
// "/noritz/<type>/<mac>/<category>"; payloads {"cmd":…,"params":{…}}. The keys are those its product's TSL reads.
// set: merges params into the map (`time`: adds, replaces or removes one appointment), then reports. attribute:
// answers {"<key>": value} on UP. A set of otaUrl (or fota 1: the latest firmware of its product) fetches the firmware
// from that address on loopback, takes its version and reports otaResult (1 = upgraded) with the new version.
package standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.Executors
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

class DeviceStandIn(val kind: Kind, mac: String) {

    /** A product kind: the cloud's type and code for it, its name, and the properties it starts with. */
    enum class Kind(val type: String, val code: String, val productName: String, val initial: String) {
        Stove("02", "A2", "采暖炉", """{"powerstate":1,"childLockOnOff":0,"mode":47,"pressure":15,"bathTemperature":45,
            "ECOOnOff":0,"flameStatus":1,"temperature":45,"waterOutTemperature":50,"waterFlow":0,"faultRecord":"0",
            "heatingSwitch":1,"floorTemperature":60,"targetTemperature":60,"CurrentHeatingTemperature":55,"EnvTemperature":18,
            "noneColdWater":0,"outModeTime":0,"maintenanceDuration":0,"totalBurningTime":120,"heatingMode":0,
            "heatModeSwitch":0,"workstatus":1,"Version":"1.0.0","WiFiRSSI":80,"online":1,
            "timingSetHour":{"time1":{"open":0,"times":[]},"time2":{"open":0,"times":[]}}}"""),
        /** The TuoBang stove (a code with "E1"): mode 0 summer / 1 winter, timerMode, outMode, preHeat, user settings. */
        StoveE1("02", "E1", "采暖炉", """{"powerstate":1,"mode":1,"pressure":15,"floorTemperature":60,"bathTemperature":42,
            "heatTempUpper":80,"heatTempFloor":45,"flameStatus":1,"workstatus":1,"preHeat":0,"overTempLock":0,"ECOOnOff":0,
            "flowSet":0,"outMode":0,"outModeTime":0,"outModeTemp":45,"faultRecord":0,"timerMode":0,"pushMaintenanceTime":0,
            "maintenanceDuration":0,"totalBurningTime":120,"Version":"1.0.0","WiFiRSSI":80,"online":1}"""),
        WaterHeater("01", "01", "热水器", """{"switch":1,"childLock":0,"temperature":42,"eco":1,"repeat":0,"flame":0,
            "outTemp":40,"volume":1,"errorCode":0,"version":"1.0.0","status":"0","rssi":80,"seniorError":[],
            "middleError":[],"lowerError":[],"online":1}"""),
        ElectHeater("03", "c7", "电热水器", """{"switch":1,"workMode":0,"temperature":50,"currentTemp":45,"preSwitch":0,
            "preStartHour":0,"preStartMin":0,"preEndHour":0,"preEndMin":0,"power":0,"error":0,"workstatus":1,"volume":1,
            "rssi":80,"version":"1.0.0","online":1}"""),
        SPlusHeater("01", "13", "s-plus 热水器", """{"switch":1,"childLock":0,"temperature":42,"eco":1,"outTemp":40,
            "volume":1,"errorCode":0,"version":"1.0.0","status":"0","rssi":80,"seniorError":[],"middleError":[],
            "lowerError":[],"online":1,"autoSwitch":0,"flame":0,"repeat":0}""");
    }

    val mac: String = mac.lowercase()
    /** Its login at the broker. */
    val username = "device:${this.mac}"
    val secret: String = UUID.randomUUID().toString()

    private val state: JsonObject = JsonParser.parseString(kind.initial).asJsonObject.apply { addProperty("mac", this@DeviceStandIn.mac) }
    private var mqtt: MqttClient? = null
    /** Commands are handled here, off paho's callback thread, so the answers can be published. */
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "device-${this.mac}").apply { isDaemon = true } }

    val online: Boolean get() = mqtt?.isConnected == true

    /** The property map as JSON text, as the device last reported it. */
    val properties: String get() = synchronized(state) { state.toString() }

    fun property(key: String): JsonElement? = synchronized(state) { state.get(key) }

    private fun topic(category: String) = "/noritz/${kind.type}/$mac/$category"

    private fun message(cmd: String, params: JsonObject) =
        JsonObject().apply { addProperty("cmd", cmd); add("params", params) }.toString()

    companion object {
        /** The devices that play, by their login at the broker. */
        val playing = java.util.concurrent.ConcurrentHashMap<String, DeviceStandIn>()
        /** Where the latest firmware of a product is served (the OTA host's), for a device told only to upgrade. */
        var firmware: (Kind) -> String? = { null }
    }

    /** Logs in to the broker at [url], listens on DOWN, and tells it is online and its state. */
    fun connect(url: String): DeviceStandIn = apply {
        playing[username] = this
        val c = MqttClient(url, "$username:${System.nanoTime()}", MemoryPersistence())
        c.connect(MqttConnectOptions().apply {
            userName = username
            password = secret.toCharArray()
            isCleanSession = true
            isAutomaticReconnect = true
            setWill(topic("status"), message("online", JsonObject().apply { addProperty("online", 0) }).toByteArray(), 1, true)
        })
        c.subscribe(topic("down"), 1) { _, msg -> worker.execute { handle(String(msg.payload)) } }
        mqtt = c
        publish("status", message("online", JsonObject().apply { addProperty("online", 1) }), retained = true)
        report()
    }

    fun disconnect() {
        runCatching {
            publish("status", message("online", JsonObject().apply { addProperty("online", 0) }), retained = true)
            mqtt?.disconnect()
        }
        mqtt = null
    }

    /** A device that hangs: it stays online but takes no more commands. */
    fun hang() = mqtt?.unsubscribe(topic("down"))

    /** Publishes the whole property map (retained, so an app that subscribes later gets the last state). */
    fun report() = publish("up", message("report", synchronized(state) { state.deepCopy() }), retained = true)

    /** The device's own state changes (a fault, the water pressure…) and it reports so. */
    fun change(key: String, value: String) = set(JsonObject().apply { add(key, JsonParser.parseString(value)) })

    private fun handle(payload: String) {
        println("[device ${kind.name} $mac] got $payload")
        val json = runCatching { JsonParser.parseString(payload).asJsonObject }.getOrNull() ?: return
        val params = json.getAsJsonObject("params") ?: JsonObject()
        when (json.get("cmd")?.asString) {
            "set" -> {
                set(params)
                val url = params.get("otaUrl")?.asString ?: firmware(kind).takeIf { params.get("fota")?.asInt == 1 }
                if (url != null) upgrade(url)
            }
            "attribute" -> {
                val key = params.get("attribute")?.asString ?: return
                val answer = JsonObject().apply { add(key, property(key) ?: com.google.gson.JsonPrimitive("")) }
                publish("up", message("attribute", answer), retained = false)
            }
        }
    }

    /** Flashes the firmware at [url] (its file names the version); the result is told once, not kept in the state. */
    private fun upgrade(url: String) {
        val version = runCatching { java.net.URL(url).readText().substringAfterLast(' ') }.getOrNull()
        val key = if (state.has("Version")) "Version" else "version"
        val told = JsonObject().apply { addProperty("otaResult", if (version == null) 0 else 1) }
        if (version != null) {
            synchronized(state) { state.addProperty(key, version) }
            told.addProperty(key, version)
        }
        publish("up", message("report", told), retained = false)
        report()
    }

    /** Merges [params] into the map, then reports. `time` (one appointment with its operate) changes the list of
     *  appointments: operate 1 puts it in by its id, operate 0 takes it out. */
    fun set(params: JsonObject) {
        synchronized(state) {
            params.entrySet().forEach { (k, v) ->
                if (k == "time" && v.isJsonObject) {
                    val entry = v.asJsonObject.deepCopy()
                    val list = com.google.gson.JsonArray()
                    state.get("time")?.takeIf { it.isJsonArray }?.asJsonArray
                        ?.filter { it.asJsonObject.get("id") != entry.get("id") }?.forEach(list::add)
                    if (entry.remove("operate")?.asInt == 1) list.add(entry)
                    state.add(k, list)
                } else state.add(k, v)
            }
        }
        report()
    }

    private fun publish(category: String, payload: String, retained: Boolean) {
        mqtt?.publish(topic(category), MqttMessage(payload.toByteArray()).apply { qos = 1; isRetained = retained })
    }
}
