// Starts the stand-ins the app talks to here, once per JVM, on loopback, and points the app's settings at them.
// Used by the start command (StartApp) and by the tests.
package standin

object StandIns {
    val cloud: CloudServer by lazy { CloudServer().apply { productEndpoints(); loggerEndpoints() }.start() }
    /** The stove that waits for ESP-touch. */
    val espHeater: EspTouchHeater by lazy { EspTouchHeater().start() }
    /** The water heater that waits to be provisioned over Bluetooth (its shadows are set up for each run). */
    var bleHeater = BleHeater()

    fun start() {
        System.setProperty("ns.cloud.url", cloud.baseUrl)
        // the recipe site: nothing is fetched in Robolectric's WebView; the address stays on this machine
        System.setProperty("ns.cookmenu.url", cloud.baseUrl + "menu/")
        System.setProperty("ns.logger.url", cloud.baseUrl)
        Logcat.start()
        System.setProperty("esptouch.target", espHeater.target)
        HomeWiFi.install()
        bleHeater = BleHeater().install()
    }
}
