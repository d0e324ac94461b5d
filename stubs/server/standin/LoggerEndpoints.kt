// Stand-in for the logger's upload server (the host of the log collection library, which can't be had), served by the
// cloud API stand-in's program on loopback. Written from the logger's ApiService: a login with the app's id and key
// gives a token; an upload with that token keeps the log file it carries, in memory.
package standin

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class LoggerUpload(val appId: String, val version: String, val mobileModel: String, val fileName: String, val text: String)

object LoggerHost {
    /** Whether normal (custom point) logs are taken now; the app holds them back when not. */
    @Volatile
    var normalOpen = true
    /** Token -> the appId it was issued to. */
    val tokens = ConcurrentHashMap<String, String>()
    val uploads = CopyOnWriteArrayList<LoggerUpload>()
}

fun CloudServer.loggerEndpoints() {
    route("/api/login", needsToken = false) { call ->
        val appId = call.fields["appId"].orEmpty()
        if (appId.isEmpty() || call.fields["appKey"].isNullOrEmpty()) throw CloudServer.Failure(401, "appId/appKey missing")
        val token = UUID.randomUUID().toString().replace("-", "")
        LoggerHost.tokens[token] = appId
        mapOf("token" to token, "normal" to LoggerHost.normalOpen)
    }
    route("/api/log/upload", needsToken = false) { call ->
        val appId = LoggerHost.tokens[call.fields["token"]] ?: throw CloudServer.Failure(102, "token invalid")
        val file = call.fields["file"] ?: throw CloudServer.Failure(400, "no file")
        val upload = LoggerUpload(appId, call.fields["version"].orEmpty(), call.fields["mobileModel"].orEmpty(),
            call.fields["file.filename"].orEmpty(), file)
        LoggerHost.uploads += upload
        println("[logger] upload from $appId: ${upload.fileName}, ${file.lines().size} lines")
        null
    }
}

/** The fields of a multipart/form-data request; a file part's text under its name, its file name under "name.filename". */
internal fun multipartFields(type: String, raw: ByteArray): Map<String, String> {
    if (!type.startsWith("multipart/form-data")) return emptyMap()
    val boundary = "--" + type.substringAfter("boundary=").trim('"')
    val body = raw.toString(Charsets.ISO_8859_1)
    val fields = mutableMapOf<String, String>()
    body.split(boundary).drop(1).filter { !it.startsWith("--") }.forEach { part ->
        val headers = part.substringBefore("\r\n\r\n")
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1).toString(Charsets.UTF_8)
        val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@forEach
        fields[name] = content
        Regex("filename=\"([^\"]*)\"").find(headers)?.let { fields["$name.filename"] = it.groupValues[1] }
    }
    return fields
}
