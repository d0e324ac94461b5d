/*
 * A WebChromeClient subclass that reports progress, title and console messages through
 * WebViewLogger's im before delegating. getTag and getDebug expose the constructor values to
 * WebViewLogger.
 */
package com.pelralia.ns.util.webview

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Logs WebChromeClient callbacks through im, then hands them to super, as WebViewClientDelegate
 * does for WebViewClient.
 */
open class WebChromeClientDelegate(
    private val debug: Boolean = false,
    private val tag: String? = null
) : WebChromeClient(),
    WebViewLogger {

    override fun getTag(): String? {
        return tag
    }

    override fun getDebug(): Boolean {
        return debug
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // view is nullable. Kotlin's hashCode on null returns 0, so a null view logs 0 instead of
        // throwing.
        im("onProgressChanged", "view=${view.hashCode()} ,newProgress=$newProgress")
        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        im("onReceivedTitle", "view=${view.hashCode()} ,title=$title")
        super.onReceivedTitle(view, title)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        im("onConsoleMessage", "${consoleMessage?.sourceId()}:${consoleMessage?.lineNumber()} ${consoleMessage?.message()}")
        // The result comes from super, so logging does not change whether the message counts as
        // handled.
        return super.onConsoleMessage(consoleMessage)
    }
}
