/*
 * Runs a one-shot TCP exchange with a fixed peer on PHONE_PORT. run calls connect, which sends a
 * single timestamped greeting and half-closes its output. It then logs every line the peer sends
 * back until the peer closes the connection. Errors are only printed, and every stream is closed
 * in finally.
 */
package com.pelralia.ns.data.module.socket

import com.pelralia.ns.data.module.socket.ConfigSocket.closeAuto
import com.pelralia.ns.data.module.socket.ConfigSocket.loggerClient
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.PrintWriter
import java.net.Socket

class ClientRunnable : Runnable {
    override fun run() {
        connect()
    }

    private fun connect(ip: String = "192.168.50.6") {
        loggerClient("ClientRunnable connect...")
        var clientSocket: Socket? = null
        var reader: BufferedReader? = null
        var pw: PrintWriter? = null
        var `is`: InputStream? = null
        var os: OutputStream? = null
        try {
            clientSocket = Socket(ip, PHONE_PORT)
            os = clientSocket.getOutputStream()
            pw = PrintWriter(os)
            pw.write("i am client " + System.currentTimeMillis())
            pw.flush()
            // Half-closing output signals end of stream to the peer while input stays open, so a
            // peer that reads until end of stream can finish reading and reply.
            clientSocket.shutdownOutput()

            `is` = clientSocket.getInputStream()
            reader = BufferedReader(InputStreamReader(`is`))
            var line: String? = null
            while (reader.readLine().also {
                    line = it
                } != null) {
                loggerClient("来自服务端：${line.toString()}")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            // Closing a socket's stream also closes the socket itself, which is why clientSocket
            // is not closed separately.
            closeAuto(`is`)
            closeAuto(os)
            closeAuto(reader)
            closeAuto(pw)
            loggerClient("************** 客户端 end *******************")
        }

    }
}
