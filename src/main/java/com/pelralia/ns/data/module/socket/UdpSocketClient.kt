/*
 * Sends one UDP datagram per call to the given host on the same fixed port the UDP server listens
 * on, opening a fresh socket each time and closing it afterwards.
 */
package com.pelralia.ns.data.module.socket

import android.content.Context
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

class UdpSocketClient(context: Context) {
    private val mContext: Context = context.applicationContext

    fun send(ip: String = "192.168.50.6", msg: String) {
        logger("send [port:$ip,msg:$msg]")

        var socket: DatagramSocket? = null
        try {
            val serverAddr = InetAddress.getByName(ip)
            // toByteArray encodes as UTF-8, matching the decoding on the receiving side.
            val buf: ByteArray = msg.toByteArray()
            socket = DatagramSocket()
            val packet = DatagramPacket(buf, buf.size, serverAddr, 13568)
            socket.send(packet)
        } catch (t: Throwable) {
            t.printStackTrace()
        } finally {
            closeAuto(socket)
        }
    }

    private fun logger(msg: String) {
        println("[UdpSocketClient] $msg")
    }
}
