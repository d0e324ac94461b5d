// Starts the stand-ins the app talks to here, once per JVM, on loopback, and points the app's settings at them.
// Used by the start command (StartApp) and by the tests.
package standin

object StandIns {
    val cloud: CloudServer by lazy { CloudServer().apply { loggerEndpoints() }.start() }

    fun start() {
        System.setProperty("ns.cloud.url", cloud.baseUrl)
        System.setProperty("ns.logger.url", cloud.baseUrl)
        Logcat.start()
    }
}
