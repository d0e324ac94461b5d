// Stand-ins for the phone's surroundings when a device is added: the home Wi-Fi the phone is on (the host's Wi-Fi,
// set through Robolectric's Wi-Fi shadows), and a heater waiting to be provisioned over Bluetooth LE: a plain device
// stand-in put behind Robolectric's Bluetooth shadows, advertising a name the app's scan filters accept and
// answering the app's frames (com.pelralia.iot.ble.protocol: 5A A5 id cmd 00 len payload sum) on service AE01,
// A004 written, A005 notified. Once it joined the Wi-Fi it reports to the cloud stand-in as its MAC.
package standin

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.net.InetAddress
import java.security.MessageDigest
import java.util.UUID
import com.pelralia.iot.ble.protocol.TagScanFilter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

/** The home Wi-Fi: what the phone is connected to, and the password a device needs to join it. */
object HomeWiFi {
    const val SSID = "HomeNet"
    const val BSSID = "a4:5e:60:c1:22:33"
    const val PASSWORD = "home-2024"

    /** Puts the phone on this network ([frequency] in MHz: 2.4 GHz unless a test says otherwise) and lets the app
     *  use location and Bluetooth, as a person who said yes to its questions. */
    fun install(frequency: Int = 2437) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val wifi = app.getSystemService(WifiManager::class.java)
        @Suppress("DEPRECATION") wifi.setWifiEnabled(true)
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).apply {
            setSSID(SSID); setBSSID(BSSID); setFrequency(frequency); setNetworkId(1)
            setInetAddress(InetAddress.getLoopbackAddress())
        }
        shadowOf(wifi).setConnectionInfo(info)
    }
}

/**
 * A heater in provisioning mode, reached over Bluetooth LE. [mac] is its address; the id it tells the app is the
 * same 6 bytes in hex. [code] is the product it is (products.json).
 */
class BleHeater(val mac: String = "A0:B1:C2:D3:E4:F5", val code: String = "12") {
    val id = mac.replace(":", "")
    /** Advertised name: two hex digits, then the tag the app's TagScanFilter looks for. */
    val name = "${id.takeLast(2)}-${TagScanFilter().tag}-$code"

    private val service = BluetoothGattService(uuid("AE01"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val write = BluetoothGattCharacteristic(uuid("A004"),
        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val notify = BluetoothGattCharacteristic(uuid("A005"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    private val cccd = BluetoothGattDescriptor(uuid("2902"),
        BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE)
    private val main = Handler(Looper.getMainLooper())
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var notifying = false
    private var ssid = ""
    private var password = ""
    /** Every frame the app sent, as "cmd:payload-hex" (what a test may look at). */
    val received = mutableListOf<String>()

    init {
        notify.addDescriptor(cccd)
        service.addCharacteristic(write)
        service.addCharacteristic(notify)
    }

    /** Switches Bluetooth on and starts advertising: the app's next scan finds this device. */
    fun install(): BleHeater = apply {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)  // the phone has LE
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(mac)
        shadowOf(device).setName(name)
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        shadowOf(device).setGattConnectionInterceptor { attach(it) }
        val n = name.toByteArray()
        val adv = byteArrayOf(2, 0x01, 0x06, 0x03, 0x03, 0x01, 0xAE.toByte(), (n.size + 1).toByte(), 0x09) + n
        advertise(adapter.bluetoothLeScanner, ScanResult(device, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos()))
    }

    /** Every half second while no one is connected, to the scans that are running and let it through. */
    private fun advertise(scanner: BluetoothLeScanner, result: ScanResult) {
        if (gatt == null) for (scan in shadowOf(scanner).activeScans) {
            val filters = scan.scanFilters()
            if (filters.isNullOrEmpty() || filters.any { it.matches(result) }) {
                scan.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
            }
        }
        main.postDelayed({ advertise(scanner, result) }, 500)
    }

    private fun attach(g: BluetoothGatt) {
        gatt = g
        notifying = false
        val shadow = shadowOf(g)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        app = shadow.gattCallback
        shadow.gattCallback = Radio(shadow.gattCallback)
        main.post { shadow.notifyConnection(mac) }
    }

    /** The shadow answers the app at once, inside its call; the radio hands each answer over later, and listens. */
    private inner class Radio(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) gatt = null
            later { app.onConnectionStateChange(g, status, newState) }
        }
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = later { app.onServicesDiscovered(g, status) }
        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = later { app.onMtuChanged(g, minOf(mtu, 185), status) }
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            @Suppress("DEPRECATION")
            notifying = d.value?.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == true
            later { app.onDescriptorWrite(g, d, status) }
        }
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            @Suppress("DEPRECATION") val value = c.value.copyOf()
            later { app.onCharacteristicWrite(g, c, status) }
            if (c.uuid == write.uuid) frame(value)
        }
    }

    private fun later(delay: Long = 20, block: () -> Unit) { main.postDelayed(block, delay) }

    /** One frame from the app; anything without the frame header (the app's test pattern) is ignored. */
    private fun frame(f: ByteArray) {
        if (f.size < 7 || f[0] != 0x5A.toByte() || f[1] != 0xA5.toByte()) return
        val msg = f[2]
        val cmd = f[3].toInt() and 0xFF
        val payload = f.copyOfRange(6, 6 + (f[5].toInt() and 0xFF))
        received += "%02X:%s".format(cmd, hex(payload))
        when (cmd) {
            0xA3 -> reply(msg, 0xA4, mac.split(":").map { it.toInt(16).toByte() }.toByteArray())
            0xB1 -> reply(msg, 0xB2, byteArrayOf(if (String(payload) == md5("#HIS#$id")) 1 else 0))
            0xC1 -> ssid = String(payload, Charsets.UTF_8)
            0xC2 -> password = String(payload, Charsets.UTF_8)
            0xC3 -> if (payload.firstOrNull() == 1.toByte()) joinWiFi(msg)
        }
    }

    /** Connecting (1), on the Wi-Fi (2), on the cloud (3) — or an error (4) when the network is not the home one. */
    private fun joinWiFi(msg: Byte) {
        reply(msg, 0xC4, byteArrayOf(1))
        if (ssid != HomeWiFi.SSID || password != HomeWiFi.PASSWORD) {
            later(1500) { reply(msg, 0xC4, byteArrayOf(4)) }
            return
        }
        later(800) { reply(msg, 0xC4, byteArrayOf(2)) }
        later(1600) {
            ProductCloud.deviceOnline(id, code)
            reply(msg, 0xC4, byteArrayOf(3))
        }
    }

    private fun reply(msg: Byte, cmd: Int, payload: ByteArray) {
        val head = byteArrayOf(0x5A, 0xA5.toByte(), msg, cmd.toByte(), 0, payload.size.toByte()) + payload
        val out = head + head.sumOf { it.toInt() }.toByte()
        later {
            val g = gatt ?: return@later
            if (!notifying) return@later
            @Suppress("DEPRECATION")
            notify.value = out
            app?.onCharacteristicChanged(g, notify, out)
        }
    }

    private fun hex(b: ByteArray) = b.joinToString("") { "%02X".format(it) }
    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805F9B34FB")
}
