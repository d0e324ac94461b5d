// Starts the stand-ins the app talks to here, once per JVM, on loopback, and points the app's settings at them.
// Used by the start command (StartApp) and by the tests.
package standin

object StandIns {
    val files: FileHost by lazy { FileHost().start().apply { publishApp("1.9.0", "修复已知问题，提升稳定性") } }
    val cloud: CloudServer by lazy { CloudServer().apply { mineEndpoints(files) }.start() }

    fun start() {
        System.setProperty("ns.cloud.url", cloud.baseUrl)
        System.setProperty("ns.update.url", files.updateUrl)
    }
}
