/*
 * Wraps the Esptouch library to send Wi-Fi credentials to a device. start validates the request,
 * converts ssid, bssid and password to bytes, builds a broadcasting EsptouchTask and runs it on
 * the calling thread, reporting results through a callback. The task is kept in a field until stop
 * interrupts and clears it, so stop affects only the latest started task.
 */
package com.pelralia.ns.data.module.socket

import android.content.Context
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.ConfigWifiRequest
import com.espressif.iot.esptouch.EsptouchResult
import com.espressif.iot.esptouch.EsptouchTask
import com.espressif.iot.esptouch.IEsptouchResult
import com.espressif.iot.esptouch.util.ByteUtil
import com.espressif.iot.esptouch.util.TouchNetUtil
import java.util.concurrent.Executors

class EspLite {
    companion object{
        private const val MAX_PASSWORD_LENGTH = 32
        @JvmStatic
        fun checkSsid(ssid:String):Boolean{
            // Counts the SSID's bytes rather than its characters against MAX_PASSWORD_LENGTH; a
            // byte length of 32 passes and 33 fails.
            val checkSsid = ByteUtil.getBytesByString(ssid).size
            LogUtil.e("ssid = ${ssid} , checkSsid = ${checkSsid}" , "EspLite")

            return MAX_PASSWORD_LENGTH >= checkSsid
        }

        /**
         * Uses reflection on the task's _mParameter field to set the UDP total wait to 30000 ms,
         * then reads the value back for logging. Any failure, such as the field being absent, is
         * caught and logged instead of thrown.
         */
        private fun EsptouchTask.reflectSetTimeout() {
            runCatching {
                LogUtil.e("reflectSetTimeout start...", "UDPSocketServer")
                val clazz = this::class.java
                val field = clazz.getDeclaredField("_mParameter")
                field?: return@runCatching
                field.isAccessible = true
                val fieldValue = field.get(this)
                fieldValue?: return@runCatching
                val clazzTemp = field.type
                val method = clazzTemp.getDeclaredMethod("setWaitUdpTotalMillisecond", Int::class.java)
                method?: return@runCatching
                method.isAccessible = true
                method.invoke(fieldValue, 1000 * 30)

                val getMethod = fieldValue::class.java.getDeclaredMethod("getWaitUdpTotalMillisecond")
                val gResult = getMethod?.invoke(fieldValue)
                LogUtil.e("timeout = ${gResult}", "UDPSocketServer")
            }.onFailure {
                it.printStackTrace()
                LogUtil.e("reflectSetTimeout error = ${it.message} ", "UDPSocketServer")
            }.also {
                LogUtil.e("reflectSetTimeout end ", "UDPSocketServer")
            }
        }
    }
    /**
     * 执行线程池
     */
    private val sPool = Executors.newSingleThreadExecutor()

    private var esptouchTask: EsptouchTask? = null

    fun start(
        context: Context,
        configWifiRequest: ConfigWifiRequest,
        callback: (IEsptouchResult) -> Unit
    ) {
        // Any null or empty required field makes start return at once with a failed
        // EsptouchResult, before any task is created.
        if (configWifiRequest.ssid.isNullOrEmpty()){
            callback(EsptouchResult(false, "" , null))
            return
        }
        if (configWifiRequest.password.isNullOrEmpty()){
            callback(EsptouchResult(false, "" , null))
            return
        }
        if (configWifiRequest.bssid.isNullOrEmpty()){
            callback(EsptouchResult(false, "" , null))
            return
        }
        // Each conversion failure falls back to an empty array instead of aborting start.
        val ssid = try {
            ByteUtil.getBytesByString(configWifiRequest.ssid)
        } catch (e: Exception) {
            ByteArray(0)
        }
        val ssidBytes = try {
            TouchNetUtil.parseBssid2bytes(configWifiRequest.bssid)
        } catch (e: Exception) {
            ByteArray(0)
        }
        val pwd = try {
            ByteUtil.getBytesByString(configWifiRequest.password)
        } catch (e: Exception) {
            ByteArray(0)
        }
        // db is always 1, so the task is always set to broadcast packets.
        val dbArray = byteArrayOf(1)
        val db = dbArray[0]
        val task = EsptouchTask(ssid, ssidBytes, pwd, context)
        task.setPackageBroadcast(db.toInt() == 1)
        task.setEsptouchListener {
            if (it != null) {
                callback(it)
            }
        }
        esptouchTask = task
        // This call blocks the thread until the task finishes, requesting a single result. Only a
        // failed first result is forwarded here, because successes are left to the listener above,
        // which avoids a second report of a success.
        val first = task.executeForResults(1)?.firstOrNull()
        if (first != null && !first.isSuc) {
            callback(first)
        }
    }

    fun stop() {
        try {
            errorConfig("EspLite::stop ${esptouchTask}")
            esptouchTask?.interrupt()
            esptouchTask?.setEsptouchListener(null)
        } catch (e: Exception) {
            e.printStackTrace()
            errorConfig("EspLite::stop e:${e.message}")
        }
        // The field is cleared even if interrupt throws, so a later stop finds no task and does
        // nothing.
        esptouchTask = null
    }
}
