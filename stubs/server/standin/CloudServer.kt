// Stand-in for the maker's cloud API, which can't be had here: a small HTTP server on loopback that serves the
// endpoints the app calls, in the app's envelope {code, message, data, success}, keeping its state in memory.
// Written from the app's own Retrofit services and response classes (data/module/http).
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class CloudServer(port: Int = 0) {

    class User(val id: String, var phone: String) {
        var nickName = ""
        var headImg = ""
        /** MD5 of the login password, as the app sends it; null until one is set. */
        var loginPassword: String? = null
        /** MD5 of the voice-assistant authorisation password (setPassword). */
        var password: String? = null
    }

    /** What the handler of an endpoint is given: the query and form fields, the caller when a token was sent, and the
     *  request's content type and raw body (for multipart uploads). */
    class Call(val fields: Map<String, String>, val user: User?, val contentType: String = "", val body: ByteArray = ByteArray(0))

    class Failure(val code: Int, message: String) : Exception(message)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val gson = Gson()
    private val routes = mutableMapOf<String, (Call) -> Any?>()
    private val tokenNeeded = mutableSetOf<String>()

    val users = ConcurrentHashMap<String, User>()
    val tokens = ConcurrentHashMap<String, User>()
    /** The last SMS code sent to each phone (shown on the console, as a phone would receive it). */
    val smsCodes = ConcurrentHashMap<String, String>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> handle(exchange) }
        userEndpoints()
    }

    fun start(): CloudServer = apply { server.start() }

    fun stop() = server.stop(0)

    /** Serves [path]; with [needsToken] the appToken header must be one this server issued, else code 102. */
    fun route(path: String, needsToken: Boolean = true, handler: (Call) -> Any?) {
        routes[path] = handler
        if (needsToken) tokenNeeded += path
    }

    fun issueToken(user: User): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = user }

    private fun userEndpoints() {
        val base = "/web/api/app/user"
        route("$base/sendMessage", needsToken = false) { call ->
            val phone = call.fields["phone"].orEmpty()
            if (!phone.matches(Regex("1\\d{10}"))) throw Failure(400, "手机号格式错误")
            val code = "%04d".format(Random.nextInt(10000))
            smsCodes[phone] = code
            println("[cloud] SMS code for $phone: $code")
            null
        }
        route("$base/verify/messageCode", needsToken = false) { call ->
            val phone = call.fields["phone"].orEmpty()
            if (smsCodes[phone] == null || smsCodes[phone] != call.fields["code"]) throw Failure(101, "验证码错误")
            smsCodes.remove(phone)
            val user = users.getOrPut(phone) { User((users.size + 1).toString(), phone) }
            mapOf("userId" to user.id, "name" to user.phone, "token" to issueToken(user))
        }
        route("$base/login", needsToken = false) { call ->
            val user = users[call.fields["phone"].orEmpty()]
            if (user?.loginPassword == null || user.loginPassword != call.fields["password"]) throw Failure(103, "账号或密码错误")
            mapOf("userId" to user.id, "name" to user.phone, "token" to issueToken(user))
        }
        route("$base/exists/loginPassword") { call -> call.user!!.loginPassword != null }
        route("$base/refreshToken") { call -> mapOf("token" to issueToken(call.user!!)) }
        route("$base/detail") { call ->
            val user = call.user!!
            mapOf("name" to user.phone, "id" to user.id, "phone" to user.phone, "headImg" to user.headImg,
                "nickName" to user.nickName, "password" to user.password.orEmpty())
        }
        route("$base/setPassword") { call -> call.user!!.password = call.fields["password"]; null }
        // The login password also serves as the voice-assistant authorisation password.
        route("$base/set/loginPassword") { call -> call.user!!.run { loginPassword = call.fields["password"]; password = loginPassword }; null }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val raw = exchange.requestBody.readBytes()
        val fields = parse(exchange.requestURI.rawQuery) +
            if (type.startsWith("application/x-www-form-urlencoded")) parse(raw.toString(Charsets.UTF_8)) else multipartFields(type, raw)
        val user = exchange.requestHeaders.getFirst("appToken")?.let { tokens[it] }
        val handler = routes[path]
        val envelope = when {
            handler == null -> mapOf("code" to 404, "message" to "not found: $path", "data" to null, "success" to false)
            path in tokenNeeded && user == null -> mapOf("code" to 102, "message" to "登录过期", "data" to null, "success" to false)
            else -> try {
                mapOf("code" to 200, "message" to "success", "data" to handler(Call(fields, user, type, raw)), "success" to true)
            } catch (e: Failure) {
                mapOf("code" to e.code, "message" to e.message, "data" to null, "success" to false)
            }
        }
        val body = gson.toJson(envelope).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (handler == null) 404 else 200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun parse(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
}
