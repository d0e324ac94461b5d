/*
 * Wraps every WebViewClient callback so that each one first writes a log line through the
 * WebViewLogger helpers and then calls the base implementation, which leaves WebView behaviour
 * unchanged. The constructor's debug flag and tag reach the logger through getTag and getDebug, so
 * nothing is logged unless debug is true. Each message identifies the WebView by its hash code and
 * lists the callback's arguments. The two onReceivedError overloads log at error level and all
 * other callbacks log at info level. A subclass that overrides a callback keeps that callback's
 * log line only if it calls super.
 */
package com.pelralia.ns.util.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi

/**
 * Both constructor values are fixed for the object's lifetime. With the defaults (debug false),
 * every im call returns at once and nothing is logged.
 */
open class WebViewClientDelegate(
    private val debug: Boolean = false,
    private val tag: String? = null
) : WebViewClient(),
    WebViewLogger {

    /**
     * A null tag here makes the logger fall back to its own shared tag.
     */
    override fun getTag(): String? {
        return tag
    }

    override fun getDebug(): Boolean {
        return debug
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        // Calling hashCode() on a null view gives 0 in Kotlin, so a missing view shows as view=0
        // instead of throwing.
        im("doUpdateVisitedHistory", "view=${view.hashCode()} ,url=$url ,isReload=$isReload")
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        im("onFormResubmission", "view=${view.hashCode()} ,dontResend=$dontResend ,resend=$resend")
        super.onFormResubmission(view, dontResend, resend)
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        im("onLoadResource", "view=${view.hashCode()} ,url=$url")
        super.onLoadResource(view, url)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onPageCommitVisible(view: WebView?, url: String?) {
        im("onPageCommitVisible", "view=${view.hashCode()} ,url=$url")
        super.onPageCommitVisible(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        im("onPageFinished", "view=${view.hashCode()} ,url=$url")
        super.onPageFinished(view, url)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        im("onReceivedHttpError", "view=${view.hashCode()} ,request=$request ,errorResponse=$errorResponse")
        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        im("shouldOverrideUrlLoading", "view=${view.hashCode()} ,url=$url")
        // The base result is false, which lets the WebView load the URL itself.
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * The base request overload forwards the request's URL to the overload above, so on API 24 and
     * up one navigation can produce two log lines.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        im("shouldOverrideUrlLoading", "view=${view.hashCode()} ,request=$request")
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        im("onPageStarted", "view=${view.hashCode()} ,url=$url ,favicon=$favicon")
        super.onPageStarted(view, url, favicon)
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        im("shouldInterceptRequest", "view=${view.hashCode()} ,url=$url")
        // A null return from the base class means no interception, so the WebView fetches the
        // resource normally.
        return super.shouldInterceptRequest(view, url)
    }

    /**
     * The base implementation forwards the request's URL to the string overload above, so one
     * resource can be logged by both overloads.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        im("shouldInterceptRequest", "view=${view.hashCode()} ,request=$request")
        return super.shouldInterceptRequest(view, request)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
        im(
            "onTooManyRedirects",
            "view=${view.hashCode()} ,cancelMsg=$cancelMsg \uff0ccontinueMsg=$continueMsg"
        )
        super.onTooManyRedirects(view, cancelMsg, continueMsg)
    }

    @Deprecated("too old")
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // The enable and error arguments are passed explicitly so failures go to LogUtil.e, but
        // only while debug is on.
        im(
            "onReceivedError",
            "view=${view.hashCode()} ,errorCode=$errorCode \uff0cdescription=$description ,failingUrl=$failingUrl",
            enable = true,
            error = true
        )
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // The error argument is nullable, so the safe calls print null/null when none is given.
        // The base class passes main-frame errors on to the older overload, so such a failure can
        // appear twice in the log.
        im(
            "onReceivedError",
            "view=${view.hashCode()} ,request=$request \uff0cerror=${error?.errorCode}/${error?.description}",
            enable = true,
            error = true
        )
        super.onReceivedError(view, request, error)
    }

    /**
     * The base class cancels the load on an SSL error, so the page fails after this entry is
     * logged.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        im(
            "onReceivedSslError",
            "view=${view.hashCode()} ,handler=$handler \uff0cerror=$error"
        )
        super.onReceivedSslError(view, handler, error)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
        im(
            "onReceivedClientCertRequest",
            "view=${view.hashCode()} ,request=$request"
        )
        super.onReceivedClientCertRequest(view, request)
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?
    ) {
        im(
            "onReceivedHttpAuthRequest",
            "view=${view.hashCode()} ,handler=$handler \uff0chost=$host ,realm=$realm"
        )
        // The base implementation cancels the authentication request, so no credentials are sent.
        super.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
        im("shouldOverrideKeyEvent", "view=${view.hashCode()} ,event=$event")
        return super.shouldOverrideKeyEvent(view, event)
    }

    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
        im("onUnhandledKeyEvent", "view=${view.hashCode()} ,event=$event")
        super.onUnhandledKeyEvent(view, event)
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        im("onScaleChanged", "view=${view.hashCode()} ,oldScale=$oldScale ,newScale=$newScale")
        super.onScaleChanged(view, oldScale, newScale)
    }

    override fun onReceivedLoginRequest(view: WebView?, realm: String?, account: String?, args: String?) {
        im(
            "onReceivedLoginRequest",
            "view=${view.hashCode()} ,realm=$realm ,account=$account ,args=$args"
        )
        super.onReceivedLoginRequest(view, realm, account, args)
    }

    /**
     * Returning the base result reports the render process loss as unhandled, and the system then
     * ends the app process.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        im(
            "onRenderProcessGone",
            "view=${view.hashCode()} ,detail=$detail"
        )
        return super.onRenderProcessGone(view, detail)
    }

    @RequiresApi(Build.VERSION_CODES.O_MR1)
    override fun onSafeBrowsingHit(
        view: WebView?,
        request: WebResourceRequest?,
        threatType: Int,
        callback: SafeBrowsingResponse?
    ) {
        im(
            "onSafeBrowsingHit",
            "view=${view.hashCode()} ,request=$request ,threatType=$threatType ,callback=$callback"
        )
        super.onSafeBrowsingHit(view, request, threatType, callback)
    }

}
