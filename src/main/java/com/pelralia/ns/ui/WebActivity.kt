/*
 * Shows a help page with a title, taken from the launch extras, either as a web page in a WebView
 * or, for one stove asset path, as an image in the big image view. Callers start it through the
 * companion's jump helpers, which pack the URL, title and compose flag into the intent extras that
 * initialize reads back. In the web case, initWebView must run before loadUrl, because loadUrl
 * uses the lateinit mWebView that only initWebView assigns. The load itself waits until the
 * activity is resumed.
 */
package com.pelralia.ns.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.compose.ImageComposeActivity
import com.pelralia.ns.data.assetsHtmlDeviceHeating
import com.pelralia.ns.data.assetsHtmlDeviceStoveNew
import com.pelralia.ns.data.assetsHtmlElectDeviceHeating
import com.pelralia.ns.data.assetsHtmlForSPlusHeating
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.wediget.BigImageView

class WebActivity(resId: Int = R.layout.activity_web) : BaseActivity(resId) {

    private var mFromCompose = false

    private lateinit var mWebView: WebView

    /**
     * Stays empty when the extras carry no URL, and a blank URL skips all web setup and loading.
     */
    private var mUrl: String = ""
    private var mTitle: String = ""

    override fun initialize() {
        super.initialize()
        // Missing extras or keys fall back to an empty string or false, so the activity still
        // starts without any extras.
        mUrl = intent?.extras?.getString(URL) ?: ""
        mTitle = intent?.extras?.getString(TITLE) ?: ""
        mFromCompose = intent?.extras?.getBoolean(FROM_COMPOSE) ?: false
        logger("url = $mUrl")
        initTitles {
            text = mTitle
        }
        // The stove help is an image asset, shown in the big image view instead of the web view
        if (mUrl == assetsHtmlDeviceStoveNew) {
            findViewById<WebView>(R.id.webView).visibility = View.INVISIBLE
            findViewById<BigImageView>(R.id.big).apply {
                visibility = View.VISIBLE
                // The URL is opened as a path inside the app's assets, not as a web address.
                setImage(assets.open(mUrl))
            }
        } else {
            findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
            findViewById<BigImageView>(R.id.big).visibility = View.GONE
            initWebView()
            // The block runs only once the lifecycle reaches RESUMED, so the page loads on the
            // first resume rather than during creation.
            lifecycleScope.launchWhenResumed {
                loadUrl()
            }
        }
    }

    private fun initWebView() {
        // Returning here leaves mWebView unassigned. loadUrl makes the same blank check first, so
        // it never reads the uninitialized property.
        if (mUrl.isBlank()) return
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings?.run {
            javaScriptEnabled = true
        }
        webView.webViewClient = object : WebViewClient() {
            // Any navigation reloads the original URL instead of following the link
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                if (mUrl.isNotBlank()) {
                    view?.run {
                        loadUrl(mUrl)
                    }
                }
                // True tells the WebView that the app handled the navigation, so the clicked link
                // itself is never loaded.
                return true
            }
        }
        mWebView = webView
    }

    private fun loadUrl() {
        if (mUrl.isBlank()) return
        mWebView.loadUrl(mUrl)
    }

    companion object {

        private fun logger(msg: String) {
            LogUtil.i(msg, "", "WebActivity")
        }

        const val URL = "url"
        const val TITLE = "title"
        const val FROM_COMPOSE = "FROM_COMPOSE"

        /**
         * A non-Activity context has no task to launch into, so that branch adds
         * FLAG_ACTIVITY_NEW_TASK.
         */
        fun jump(context: Context, url: String, title: String = "", fromCompose: Boolean = false) {
            val bundle = bundleOf(
                URL to url,
                TITLE to title,
                FROM_COMPOSE to fromCompose
            )
            if (context is Activity) {
                Intent(context, WebActivity::class.java).apply {
                    putExtras(bundle)
                }.run {
                    context.startActivity(this)
                }
            } else {
                Intent(context, WebActivity::class.java).apply {
                    putExtras(bundle)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.run {
                    context.startActivity(this)
                }
            }
        }

        @JvmStatic
        fun jumpForHelp(activity: Activity, product: Product<*>) {
            // Products are matched by equality. Product.EMPTY shares the default heating help, and
            // a product that matches no branch starts nothing.
            if (product == Product.EMPTY || product == SelfHeaterProduct || product == BaiduHeaterProduct) {
                jump(activity, assetsHtmlDeviceHeating, activity.getString(R.string.using_help))
            } else if (product == ElectHeaterProduct) {
                jump(activity, assetsHtmlElectDeviceHeating, activity.getString(R.string.using_help))
            } else if (product == SelfStoveProduct || product == SelfStoveTuoBangProduct) {
                // Both stove products get the asset that initialize shows as an image instead of a
                // web page.
                jump(activity, assetsHtmlDeviceStoveNew, activity.getString(R.string.using_help))
            } else if (product == SPlusHeaterProduct) {
                jump(activity, assetsHtmlForSPlusHeating, activity.getString(R.string.using_help))
            }
        }

        @JvmStatic
        fun jumpForStove(context: Context) {
            if (context is Activity) {
                Intent(context, ImageComposeActivity::class.java).run {
                    context.startActivity(this)
                }
            } else {
                Intent(context, ImageComposeActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.run {
                    context.startActivity(this)
                }
            }
        }

    }
}
