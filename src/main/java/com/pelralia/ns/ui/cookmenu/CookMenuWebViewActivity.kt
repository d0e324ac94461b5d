/*
 * Shows a recipe web page in a WebView, opened through jump, which packs the address and title
 * into intent extras under the URL and TITLE keys. initialize reads those extras, sets up the
 * WebView clients, loads the page and wires the title bar and error view. The WebView client swaps
 * the page for the error view on main-frame host lookup failures, and tapping that view retries
 * the load. The chrome client copies each page title into the title bar. Back from the title bar
 * or the back key walks WebView history before closing.
 */
package com.pelralia.ns.ui.cookmenu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.util.webview.WebChromeClientDelegate
import com.pelralia.ns.util.webview.WebViewClientDelegate
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Description: 菜谱
 */
class CookMenuWebViewActivity(
    resId: Int = R.layout.activity_cook_menu
) : BaseActivity(resId) {

    private lateinit var mWebView: WebView
    /**
     * Stays empty when the extra is missing, and then initWebView and loadUrl both return without
     * doing anything.
     */
    private var mUrl = ""
    private var mTitle = ""
    private var loadFirst = true

    override fun initialize() {
        super.initialize()

        mUrl = intent?.extras?.getString(URL) ?: ""
        mTitle = intent?.extras?.getString(TITLE) ?: ""

        logger("url = $mUrl")

        findViewById<WebView>(R.id.webView).isVisible = true
        findViewById<View>(R.id.error_tv).setOnClickListener {
            // Cancelling the earlier job means rapid taps restart the 100 ms wait, so only the
            // last tap reloads.
            loadJob?.cancel()
            loadJob = lifecycleScope.launch {
                delay(100)
                showError(false)
                loadUrl()
            }
        }
        initWebView()
        loadUrl()
        // The title text starts as the extra title and is later replaced by each page's own title
        // through refreshTitle.
        initTitles(back = { goBackOrFinish() }) {
            text = mTitle
        }
        showError(false)
    }

    private fun initWebView() {
        if (mUrl.isBlank()) {
            return
        }
        findViewById<WebView>(R.id.webView).let {
            mWebView = it
            it.settings.javaScriptEnabled = true
            it.webViewClient = object : WebViewClientDelegate(true) {
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    logger("onReceivedError url = ${request?.url} ," +
                            "error=${error?.errorCode}/${error?.description}")
                    // Only main-frame host lookup failures show the error view; every other resource
                    // error hides it.
                    if (request?.isForMainFrame == true && error?.errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        mWebView.loadUrl("")
                        showError(true)
                    } else {
                        showError(false)
                    }
                }
            }
            it.webChromeClient = object : WebChromeClientDelegate(true) {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // A null title becomes an empty string, which clears the title bar.
                    refreshTitle(title ?: "")
                }
            }
        }
    }

    private var loadJob: Job? = null

    /**
     * The error view and the WebView are always set opposite each other, so exactly one of them is
     * visible.
     */
    private fun showError(show: Boolean) {
        findViewById<View>(R.id.error_tv).isVisible = show
        findViewById<WebView>(R.id.webView).isVisible = !show
    }

    private fun extracted(
        url: String,
        view: WebView?
    ) {
        logger("shouldOverrideUrlLoading url = $url")
        if (url.isNotBlank() && view != null) {
            view.loadUrl(url)
        }
    }

    private fun refreshTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    private fun goBackOrFinish() {
        // With no history, or while on about:blank, the title-bar back closes the screen instead
        // of navigating.
        if (mWebView.canGoBack() && mWebView.url != "about:blank") {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Unlike goBackOrFinish, this checks only canGoBack. When there is no history, the default
        // handling runs and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun loadUrl() {
        if (mUrl.isBlank()) {
            return
        }
        mWebView.loadUrl(mUrl)
    }

    companion object {
        private const val TAG = "CookMenuActivity"
        /** The system property ns.cookmenu.url replaces the recipe site's address (in runs here). */
        private val COOK_MENU get() = System.getProperty("ns.cookmenu.url") ?: "https://www.recipes.example/menu/"

        private const val FINISH_COOK_MENU = "http://finish.cookmenu"

        /**
         * Both keys derive from TAG, so URL is "CookMenuActivity_url" and TITLE is
         * "CookMenuActivity_title".
         */
        const val URL = "${TAG}_url"
        const val TITLE = "${TAG}_title"


        private fun logger(msg: String) {
            LogUtil.i("\u2020\u2020\u2020\u2020\u2020 $msg", "", TAG)
        }

        @JvmStatic
        fun jump(context: Context) {
            jumps(context)
        }

        @JvmStatic
        private fun jumps(context: Context, url: String = COOK_MENU, title: String = "") {
            val bundle = bundleOf(URL to url, TITLE to title)
            // A non-Activity context has no task to join, so FLAG_ACTIVITY_NEW_TASK is added. From
            // an Activity, the new screen joins the caller's task.
            if (context is Activity) {
                context.startActivity(Intent(context, CookMenuWebViewActivity::class.java).apply {
                    putExtras(bundle)
                })
            } else {
                context.startActivity(Intent(context, CookMenuWebViewActivity::class.java).apply {
                    putExtras(bundle)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
        }
    }
}
