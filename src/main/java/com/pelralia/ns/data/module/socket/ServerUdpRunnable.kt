/*
 * Receives UDP datagrams on the same fixed port and logs each as text until stop() clears the
 * running flag. One buffer and packet are reused for every receive; a failed receive is logged and
 * the loop continues, while a bind failure ends the server.
 */
package com.pelralia.ns.data.module.socket

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.util.concurrent.atomic.AtomicBoolean

class ServerUdpRunnable : Runnable {
    private val buf = ByteArray(1024)
    private lateinit var serverSocket: DatagramSocket
    private var  starting = AtomicBoolean(true)

    override fun run() {
        startServer()
    }

    /**
     * The flag is re-read only after the blocking receive returns or throws, so the loop ends
     * after the next datagram or error.
     */
    fun stop() {
        starting.set(false)
    }

    private fun startServer() {
        ConfigSocket.loggerServer("startServer...")
        // 1.创建DatagramSocket并绑定监听的端口
        try {
            serverSocket = DatagramSocket(13568)
            // create a DatagramPacket for receiving packets
            val packet = DatagramPacket(buf, buf.size)
            while (starting.get()) {
                try {
                    ConfigSocket.loggerServer("receive...")
                    // receive a packet (blocking)
                    serverSocket.receive(packet)
                    // print the packet
                    val data = packet.data
                    val len = packet.length
                    // Only the first len bytes are decoded, as UTF-8, so leftover bytes from a
                    // longer earlier datagram are not shown.
                    val info = String(data, 0, len)
                    ConfigSocket.loggerServer(info)
                } catch (t: Throwable) {
                    t.printStackTrace()
                    ConfigSocket.loggerServer("${t.message}")
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            ConfigSocket.loggerServer("${t.message}")
        } finally {
            // Checked because the constructor may throw before the lateinit field is assigned, and
            // reading it then would throw.
            if (::serverSocket.isInitialized) serverSocket.close()
            ConfigSocket.loggerServer("************** 服务端 end *******************")
        }
    }
}
