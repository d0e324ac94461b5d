/*
 * Gives any class that supplies a tag and a debug flag logging helpers that write through LogUtil
 * only when debug is on. When the tag is null, the helpers fall back to the _web_view_ tag.
 */
package com.pelralia.ns.util.webview

import com.pelralia.ns.base.LogUtil

interface WebViewLogger {

    companion object {

        private const val TAG = "_web_view_"

    }

    fun getTag(): String?

    fun getDebug(): Boolean

    fun dm(method: String, msg: String) {
        if (!getDebug()) {
            return
        }
        LogUtil.d("††††[${limit(method)}] $msg", tag = getTag() ?: TAG)
    }

    /**
     * The enable flag lets a caller mute a single call.
     */
    fun im(method: String, msg: String, enable: Boolean = true, error: Boolean = false) {
        if (!getDebug() || !enable) {
            return
        }
        if (error) {
            LogUtil.e("††††[${limit(method)}] $msg", tag = getTag() ?: TAG)
        } else {
            LogUtil.i("††††[${limit(method)}] $msg", tag = getTag() ?: TAG)
        }
    }

    // Left-aligns the value, padding it with spaces to the given width.
    private fun limit(value: String, count: Int = 24): String {
        // Names longer than 24 characters are kept whole, not cut.
        return String.format("%-${count}s", value)
    }

}
