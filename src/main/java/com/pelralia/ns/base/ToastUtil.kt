/*
 * Shows a short toast and cancels any toast it showed before, so only the latest message stays
 * visible.
 */
package com.pelralia.ns.base

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.pelralia.ns.App

object ToastUtil {

    private var toast: Toast? = null

    fun toast(msg: String?, context: Context? = null) {
        if (msg.isNullOrEmpty()) return
        try {
            toast?.cancel()
            toast = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Non-Activity contexts, null included, fall back to the application context App.CONTEXT.
        toast = if (context is Activity) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        } else {
            Toast.makeText(App.CONTEXT, msg, Toast.LENGTH_SHORT)
        }
        toast?.setText(msg)
        toast?.show()
    }
}
