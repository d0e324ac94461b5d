// The MQTT broker the app and the device stand-ins meet at, in place of the maker's broker: Moquette (a real broker,
// from Maven Central) in this JVM on a free loopback port, no persistence, no websocket, telemetry and error reports
// off (nothing leaves the machine). Logins are checked by [check] (user name, password).
package standin

import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.broker.security.IAuthenticator
import io.moquette.broker.security.PermitAllAuthorizatorPolicy
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Properties

class MqttBroker(private val check: (username: String, password: String) -> Boolean) {

    val port: Int = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    val url: String get() = "tcp://127.0.0.1:$port"
    private val server = Server()

    fun start(): MqttBroker = apply {
        val props = Properties().apply {
            setProperty("host", "127.0.0.1")
            setProperty("port", port.toString())
            setProperty("websocket_port", "disabled")
            setProperty("persistence_enabled", "false")
            setProperty("allow_anonymous", "false")
            setProperty("netty.epoll", "false")
            setProperty("telemetry_enabled", "false")
            setProperty("use_bugsnag", "false")
        }
        val auth = IAuthenticator { _, username, password ->
            username != null && password != null && check(username, String(password, Charsets.UTF_8))
        }
        server.startServer(MemoryConfig(props), emptyList(), null, auth, PermitAllAuthorizatorPolicy())
        println("[mqtt] broker on $url")
    }

    fun stop() = server.stopServer()
}
