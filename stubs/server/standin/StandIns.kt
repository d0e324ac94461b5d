// Starts the stand-ins the app talks to here, once per JVM, on loopback, and points the app's settings at them.
// Used by the start command (StartApp) and by the tests.
package standin

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.eclipse.paho.android.service.MqttService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object StandIns {
    val files: FileHost by lazy { FileHost().start().apply { publishApp("1.9.0", "修复已知问题，提升稳定性") } }
    val cloud: CloudServer by lazy { CloudServer().apply { productEndpoints(); loggerEndpoints(); mineEndpoints(files); deviceEndpoints(); stoveEndpoints(); heaterEndpoints(); electEndpoints() }.start() }
    /** The firmware host: a newer release for every product than the devices start with (1.0.0). */
    val ota: OtaHost by lazy {
        OtaHost { mac -> cloud.devices.firstOrNull { it.mac == mac.lowercase() }?.kind }.start().apply {
            DeviceStandIn.Kind.values().forEach { publish(it, "1.1.0", "修复已知问题，提升稳定性") }
        }
    }
    /** The stove that waits for ESP-touch. */
    val espHeater: EspTouchHeater by lazy { EspTouchHeater().start() }
    /** The water heater that waits to be provisioned over Bluetooth (its shadows are set up for each run). */
    var bleHeater = BleHeater()

    /** App users log in with their user id and token, devices with their own secret. */
    val broker: MqttBroker by lazy {
        MqttBroker { user, password ->
            cloud.tokens[password]?.id == user || DeviceStandIn.playing[user]?.secret == password
        }.start()
    }

    fun start() {
        System.setProperty("ns.cloud.url", cloud.baseUrl)
        System.setProperty("ns.update.url", files.updateUrl)
        // the recipe site: nothing is fetched in Robolectric's WebView; the address stays on this machine
        System.setProperty("ns.cookmenu.url", cloud.baseUrl + "menu/")
        System.setProperty("ns.logger.url", cloud.baseUrl)
        System.setProperty("ns.mqtt.url", broker.url)
        System.setProperty("ns.mqtt.ssl", "false")
        System.setProperty("ns.ota.url", ota.baseUrl)
        System.setProperty("ns.ota.dev.url", ota.baseUrl)
        DeviceStandIn.firmware = { ota.firmwareUrl(it) }
        Logcat.start()
        System.setProperty("esptouch.target", espHeater.target)
        HomeWiFi.install()
        bleHeater = BleHeater().install()
        hostMqttService()
    }

    /** Each device's own mac (a deleted device's mac is not given again). */
    private val macs = java.util.concurrent.atomic.AtomicInteger()

    /**
     * A device of [kind] that plays on the broker, bound to the account of [phone] under [name]; [notice] is its
     * product's notice.
     */
    fun addDevice(phone: String, kind: DeviceStandIn.Kind, name: String, notice: String = ""): CloudDevice {
        val mac = "a0b1c2%06x".format(macs.incrementAndGet())
        return cloud.addDevice(cloud.userByPhone(phone), DeviceStandIn(kind, mac).connect(broker.url), name, notice)
    }

    /**
     * The host's part in binding paho's MqttService, which Robolectric doesn't do: create the service and hand the
     * binder its onBind returns to whoever binds it (MqttAndroidClient).
     */
    private fun hostMqttService() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent().setClassName(app, MqttService::class.java.name)
        val service = Robolectric.buildService(MqttService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, MqttService::class.java), service.onBind(intent))
    }
}
