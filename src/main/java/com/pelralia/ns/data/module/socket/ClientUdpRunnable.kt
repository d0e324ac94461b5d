/*
 * Sends a numbered UDP datagram to a fixed host on PHONE_PORT every three seconds, with no end
 * condition other than a failure or a thread interrupt.
 */
package com.pelralia.ns.data.module.socket

import com.pelralia.ns.data.module.socket.ConfigSocket.closeAuto
import com.pelralia.ns.data.module.socket.ConfigSocket.loggerClient
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

class ClientUdpRunnable : Runnable {
    override fun run() {
        send()
    }

    private fun send(ip: String = "192.168.50.6") {
        loggerClient("ClientRunnable connect...")
        var sock: DatagramSocket? = null
        try {
            val address = InetAddress.getByName(ip)
            sock = DatagramSocket()
            var index = 0
            while (true) {
                val data = "hello world $index".toByteArray()
                sock.send(DatagramPacket(data, data.size, address, PHONE_PORT))
                index++
                Thread.sleep(3000)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            closeAuto(sock)
        }
    }
}
