/*
 * Runs a blocking TCP server that handles one client at a time. It accepts a connection and logs
 * each line received until the client closes its sending side. It then writes four numbered
 * messages a second apart and closes the connection before accepting again. Per-client failures
 * are printed and the loop goes on.
 */
package com.pelralia.ns.data.module.socket

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.PrintWriter
import java.net.ServerSocket
import java.net.Socket

/**
 * Level ERROR makes any reference to this class a compile error; the replacement hint names
 * ConfigWiFiLite.
 */
@Deprecated(
    message = "just only a demo",
    replaceWith = ReplaceWith("ConfigWiFiLite"),
    level = DeprecationLevel.ERROR
)
class ServerRunnable : Runnable {

    override fun run() {
        startServer()
    }

    private fun startServer() {
        ConfigSocket.loggerServer("startServer...")
        // 1.创建ServerSocket类的对象并绑定监听的端口
        var serverSocket: ServerSocket? = null
        try {
            // A bind failure here reaches the outer catch; everything inside the loop has its own
            // catch, so a failure inside the loop does not end the server.
            serverSocket = ServerSocket(13568)

            // 等待客户端的连接，Accept会一直阻塞直到有客户端连接

            while (true) {
                var socket: Socket? = null
                var instream: InputStream? = null
                var reader: BufferedReader? = null
                var outstream: OutputStream? = null
                var writer: PrintWriter? = null

                try {
                    ConfigSocket.loggerServer("accept...")
                    socket = serverSocket.accept()
                    instream = socket.getInputStream()
                    reader = BufferedReader(InputStreamReader(instream))
                    // 读到输入流结束（对方关闭输出端）为止
                    var info = ""
                    // readLine returns null only once the client has closed its output, which ends
                    // the loop; each line is logged as it arrives.
                    while (reader.readLine()?.also { info = it } != null) {
                        ConfigSocket.loggerServer("设备info=$info")
                    }

                    // 使用shutdownInput()将输入流关闭，此方法调用后，服务器再尝试读取该Socket时，则会返回-1 表示流的终点
                    socket.shutdownInput()
                    outstream = socket.getOutputStream()
                    writer = PrintWriter(outstream)
                    // Each message is flushed at once so it leaves the writer's buffer before the
                    // next one-second pause.
                    for (i in 0 until 4) {
                        Thread.sleep(1000)
                        val message = "hello world! $i"
                        writer.write(message)
                        writer.flush()
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                } finally {
                    ConfigSocket.closeAuto(instream)
                    ConfigSocket.closeAuto(outstream)
                    ConfigSocket.closeAuto(reader)
                    ConfigSocket.closeAuto(writer)
                    socket?.close()
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            ConfigSocket.loggerServer("startServer " + t.message)
        } finally {
            serverSocket?.close()
            ConfigSocket.loggerServer("************** 服务端 end *******************")
        }
    }
}
