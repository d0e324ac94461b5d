// Stand-in for a stove waiting to be provisioned with ESP-touch (a device, not rebuilt): on loopback it receives the
// datagrams the app's ESP-touch sends (the esptouch.target setting points them here), reads the SSID and password from
// their lengths, and when they are the home Wi-Fi's it joins: it answers the app on UDP 18266, reports to the cloud
// stand-in as its MAC, and sends its steps "mac:1", "mac:2", "mac:3" to the app's port 13568.
package standin

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread

class EspTouchHeater(val mac: String = "b4e62d0a1b2c", val code: String = "A1") {

    private val socket = DatagramSocket(0, InetAddress.getLoopbackAddress())
    private val loopback = InetAddress.getLoopbackAddress()

    /** Where the app's ESP-touch sends (the value of the esptouch.target setting). */
    val target: String get() = "127.0.0.1:${socket.localPort}"

    fun start(): EspTouchHeater = apply { thread(isDaemon = true, name = "esptouch-heater") { listen() } }

    private fun listen() {
        val lengths = ArrayList<Int>()
        val buffer = ByteArray(1024)
        var quietUntil = 0L
        while (true) {
            val packet = DatagramPacket(buffer, buffer.size)
            socket.receive(packet)
            if (System.currentTimeMillis() < quietUntil) continue
            lengths += packet.length
            if (lengths.size > 3000) lengths.subList(0, 1500).clear()
            val data = decode(lengths) ?: continue
            lengths.clear()
            val passwordLength = data[1]
            val password = String(data.copyOfRange(9, 9 + passwordLength).map { it.toByte() }.toByteArray())
            val ssid = String(data.copyOfRange(9 + passwordLength, data[0]).map { it.toByte() }.toByteArray())
            println("[esptouch heater] heard SSID \"$ssid\"")
            if (ssid != HomeWiFi.SSID || password != HomeWiFi.PASSWORD) continue
            quietUntil = System.currentTimeMillis() + 5000
            join(data[0], packet.address)
        }
    }

    /** On the Wi-Fi: answers the phone (total length, MAC, IP), then its steps, and reports to the cloud. */
    private fun join(totalLength: Int, phone: InetAddress) {
        val answer = byteArrayOf(totalLength.toByte()) + mac.chunked(2).map { it.toInt(16).toByte() } + loopback.address
        socket.send(DatagramPacket(answer, answer.size, phone, 18266))
        for (step in 1..3) {
            Thread.sleep(400)
            if (step == 3) ProductCloud.deviceOnline(mac, code)
            val text = "$mac:$step".toByteArray()
            socket.send(DatagramPacket(text, text.size, loopback, 13568))
        }
    }

    /**
     * The data bytes carried by the datagram lengths, once all of them were heard: each byte is three lengths,
     * 40 + (crc high nibble, value high nibble), 40 + (0x100 | index), 40 + (crc low nibble, value low nibble), with
     * crc = CRC-8 (Maxim) of (value, index). Byte 0 is the total length.
     */
    private fun decode(lengths: List<Int>): IntArray? {
        val bytes = HashMap<Int, Int>()
        for (i in 1 until lengths.size - 1) {
            val mid = lengths[i] - 40
            val high = lengths[i - 1] - 40
            val low = lengths[i + 1] - 40
            if (mid !in 0x100..0x17F || high !in 0..0xFF || low !in 0..0xFF) continue
            val index = mid and 0x7F
            val value = (high and 0x0F shl 4) or (low and 0x0F)
            if (crc8(value, index) == (high and 0xF0) or (low shr 4)) bytes[index] = value
        }
        val total = bytes[0] ?: return null
        if ((0 until total).any { it !in bytes }) return null
        return IntArray(total) { bytes.getValue(it) }
    }

    private fun crc8(vararg data: Int): Int {
        var crc = 0
        for (b in data) {
            crc = crc xor (b and 0xFF)
            repeat(8) { crc = if (crc and 1 != 0) (crc shr 1) xor 0x8C else crc shr 1 }
        }
        return crc
    }
}
