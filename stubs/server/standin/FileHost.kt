// Stand-in for the hosts that serve files to the app, which can't be had here: the app-update host (the version file
// and the apk, ns.update.url) and the picture host where the cloud publishes uploaded avatars. A small HTTP server on
// loopback serving the bytes put at each path, kept in memory.
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class FileHost {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val files = ConcurrentHashMap<String, ByteArray>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    /** Where the app looks for its updates (the version file and the apk under it). */
    val updateUrl: String get() = "${baseUrl}update/"

    init {
        server.createContext("/") { exchange ->
            val bytes = files[exchange.requestURI.path]
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> bytes?.let { out.write(it) } }
        }
    }

    fun start(): FileHost = apply { server.start() }

    /** Serves [bytes] at [path]; its address. */
    fun put(path: String, bytes: ByteArray): String {
        files[path] = bytes
        return baseUrl + path.removePrefix("/")
    }

    /**
     * Publishes a release of the app as the update host serves it: the version file with the fields the app reads
     * (CheckNengLvAppResp: versionCode, desc) and the apk, a package holding the release's version.
     */
    fun publishApp(version: String, desc: String): ByteArray {
        val apk = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { zip ->
                zip.putNextEntry(ZipEntry("version.txt"))
                zip.write(version.toByteArray())
                zip.closeEntry()
            }
        }.toByteArray()
        put("/update/app.apk", apk)
        put("/update/version.json", Gson().toJson(mapOf("versionCode" to version, "desc" to desc)).toByteArray())
        return apk
    }
}
