// Stand-in for the maker's firmware (OTA) host, a server that can't be had here: a small HTTP server on loopback that
// holds a table of firmware releases per product, answers the app's version checks (old and v2 API) and the device
// check, records the upgrade results reported to it, and serves the firmware files. Replies in the OTA envelope
// {success, errorCode, data, msg}. Written from the app's OTAService, OTAResult and OTADetailResp.
// Settings: ns.ota.url, ns.ota.dev.url (its test host).
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/** [kindOf] tells the product of a device by its id (its MAC), as the host knows the devices registered with it. */
class OtaHost(private val kindOf: (String) -> DeviceStandIn.Kind?) {

    class Release(val version: String, val remark: String, val bytes: ByteArray)

    /** An upgrade result a device (through the app) reported: [result] 0 = upgraded, at [version]. */
    data class Result(val deviceId: String, val result: Int, val version: String, val productId: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val gson = Gson()

    /** The keys the app signs with, by project: the app holds placeholders (OTAManager), so the host takes the same. */
    val projectKeys = mapOf("PROJECT_ID" to "PROJECT_KEY")
    val productKey = "PRODUCT_KEY"

    /** The latest firmware of each product. */
    val releases = ConcurrentHashMap<DeviceStandIn.Kind, Release>()
    val results = java.util.concurrent.CopyOnWriteArrayList<Result>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> handle(exchange) }
    }

    fun start(): OtaHost = apply { server.start() }

    /** Releases [version] of the firmware of [kind]; the file holds the product and the version. */
    fun publish(kind: DeviceStandIn.Kind, version: String, remark: String) {
        releases[kind] = Release(version, remark, "firmware ${kind.name} $version".toByteArray())
    }

    /** Where the latest firmware of [kind] is served. */
    fun firmwareUrl(kind: DeviceStandIn.Kind): String? = releases[kind]?.let { "${baseUrl}firmware/${kind.name}/${it.version}.bin" }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (path.startsWith("/firmware/")) {
            val (kind, version) = path.removePrefix("/firmware/").removeSuffix(".bin").split('/').let { it[0] to it.getOrElse(1) { "" } }
            val bytes = releases.entries.firstOrNull { it.key.name == kind && it.value.version == version }?.value?.bytes
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> bytes?.let { out.write(it) } }
            return
        }
        val fields = parse(exchange.requestURI.rawQuery) + parse(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val deviceId = fields["deviceId"].orEmpty()
        val signed = { key: String? -> key != null && fields["signature"].equals(md5(deviceId + key), ignoreCase = true) }
        val reply: Map<String, Any?> = when (path) {
            "/api/app/version/dtu", "/api/app/version/v2/dtu" ->
                if (!signed(projectKeys[fields["projectId"]])) failure(401, "签名错误") else detail(deviceId, fields["version"].orEmpty())
            "/api/device/version/dtu" ->
                if (!signed(productKey)) failure(401, "签名错误") else detail(deviceId, fields["version"].orEmpty())
            "/api/device/version/dtuUpgradeResult" -> if (!signed(productKey)) failure(401, "签名错误") else {
                results += Result(deviceId, fields["result"]?.toIntOrNull() ?: -1, fields["version"].orEmpty(), fields["productId"].orEmpty())
                println("[ota] upgrade result of $deviceId: ${fields["result"]} at ${fields["version"]}")
                ok(null)
            }
            else -> failure(404, "not found: $path")
        }
        val body = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    /** The latest firmware of the device's product, offered (result true) when it is newer than [version]. */
    private fun detail(deviceId: String, version: String): Map<String, Any?> {
        val kind = kindOf(deviceId) ?: return failure(404, "设备未注册")
        val release = releases[kind] ?: return ok(null)
        return ok(mapOf("result" to (compare(release.version, version) > 0), "fileMd5" to md5(release.bytes),
            "version" to release.version, "fileLength" to release.bytes.size, "url" to firmwareUrl(kind), "remark" to release.remark))
    }

    private fun compare(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        return (0 until maxOf(x.size, y.size)).map { x.getOrElse(it) { 0 }.compareTo(y.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
    }

    private fun ok(data: Any?) = mapOf("success" to true, "errorCode" to 0, "data" to data, "msg" to "success")
    private fun failure(code: Int, msg: String) = mapOf("success" to false, "errorCode" to code, "data" to null, "msg" to msg)

    private fun md5(text: String) = md5(text.toByteArray())
    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun parse(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
}
