// Starts the stand-ins the app talks to here, once per JVM, on loopback, and points the app's settings at them.
// Used by the start command (StartApp) and by the tests.
package standin

object StandIns {
    val files: FileHost by lazy { FileHost().start().apply { publishApp("1.9.0", "修复已知问题，提升稳定性") } }
    val cloud: CloudServer by lazy { CloudServer().apply { productEndpoints(); loggerEndpoints(); mineEndpoints(files) }.start() }
    /** The stove that waits for ESP-touch. */
    val espHeater: EspTouchHeater by lazy { EspTouchHeater().start() }
    /** The water heater that waits to be provisioned over Bluetooth (its shadows are set up for each run). */
    var bleHeater = BleHeater()

    fun start() {
        System.setProperty("ns.cloud.url", cloud.baseUrl)
        System.setProperty("ns.update.url", files.updateUrl)
        // the recipe site: nothing is fetched in Robolectric's WebView; the address stays on this machine
        System.setProperty("ns.cookmenu.url", cloud.baseUrl + "menu/")
        System.setProperty("ns.logger.url", cloud.baseUrl)
        Logcat.start()
        System.setProperty("esptouch.target", espHeater.target)
        HomeWiFi.install()
        bleHeater = BleHeater().install()
    }
}
