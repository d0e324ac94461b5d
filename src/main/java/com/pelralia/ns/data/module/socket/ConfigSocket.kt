/*
 * Runs the UDP server and client runnables on one shared cached thread pool, and provides helpers
 * for quiet stream closing and prefixed console logging.
 */
package com.pelralia.ns.data.module.socket

import java.io.Closeable
import java.util.concurrent.Executors

object ConfigSocket {
    private val sPools = Executors.newCachedThreadPool()

    /**
     * Created once on first use, so each startServer or startClient call resubmits the same
     * instance, and repeated calls run it on several threads at once.
     */
    private val serverRunnable by lazy {
       ServerUdpRunnable()
    }
    private val clientRunnable by lazy {
        ClientUdpRunnable()
    }

    fun startServer() {
        sPools.execute(serverRunnable)
    }

    fun startClient() {
        sPools.execute(clientRunnable)
    }

    fun close(){
        // shutdownNow refuses new tasks and interrupts tasks already running.
        sPools.shutdownNow()
    }

    fun closeAuto(inputStream: Closeable?){
        try {
            inputStream?.close()
        } catch (e: Exception) {
        }
    }

    private fun logger(msg:String){
        println("[ConfigSocket]${msg}")
    }

    fun loggerServer(msg:String){
        logger("[server] ${msg}")
    }

    fun loggerClient(msg:String){
        logger("[client] ${msg}")
    }
}
