package com.pelralia.ns.base

import android.util.Log
import com.torvavex.android.logger.BuguLoggers
import com.torvavex.android.logger.cases.point.Point
import com.pelralia.ns.BleConfigTag
import com.pelralia.ns.ui.product.vm.BleViewModel

object LogUtil {

    var DEBUG = false


    @JvmStatic
    fun d(msg: String?, subTag: String = "", tag: String = "x") {
        // All four log methods stay silent until DEBUG is set true; the tag becomes tag_subTag,
        // e.g. "x_ble" (a call without subTag gives "x_").
        if (!DEBUG) return
        Log.d("${tag}_${subTag}", msg ?: "")
    }

    fun i(msg: String?, subTag: String = "", tag: String = "x") {
        if (!DEBUG) return
        Log.i("${tag}_${subTag}", msg ?: "")
    }

    fun w(msg: String?, subTag: String = "", tag: String = "x") {
        if (!DEBUG) return
        Log.w("${tag}_${subTag}", msg ?: "")
    }

    fun e(msg: String?, subTag: String = "", tag: String = "zeej") {
        if (!DEBUG) return
        Log.e("${tag}_${subTag}", (msg ?: "") + " @Thread:" + Thread.currentThread().name)
    }

    /**
     * Runs regardless of DEBUG, writing to both the logger and the BleViewModel log.
     */
    private fun saveConfigLog(tag: String, msg: String?) {
        BuguLoggers.addCustomByTag(
            tag,
            Point(System.currentTimeMillis(), tag, msg ?: "")
        )
        BleViewModel.addLog01("ble->$tag-$msg")
    }

    /**
     * A point of the BLE configuration task (BleConfigTag), which BleViewModel starts and stops.
     */
    fun saveConfig(msg: String?) {
        saveConfigLog(BleConfigTag.getLogTag(), msg)
    }
}
