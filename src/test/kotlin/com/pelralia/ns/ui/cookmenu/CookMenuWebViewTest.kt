/*
 * Opens the cook menu from the main screen and checks its WebView page: the URL it loads, the
 * title taken from the page, and the swap to an error view and back. The test calls the
 * WebChromeClient and WebViewClient callbacks directly through Robolectric's shadow, the way a
 * loaded page or a failed host lookup would.
 */
package com.pelralia.ns.ui.cookmenu

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.pelralia.ns.Screens
import com.pelralia.ns.Screens.run
import com.pelralia.ns.Screens.view
import com.pelralia.ns.StartApp
import com.pelralia.ns.UserHolder
import com.pelralia.ns.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.CloudServer
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
class CookMenuWebViewTest {

    @Before
    fun setUp() {
        StandIns.start()
        val user = StandIns.cloud.users.getOrPut("13800000030") { CloudServer.User("u30", "13800000030") }
        UserHolder.sToken = StandIns.cloud.issueToken(user)
    }

    @Test
    fun cookMenuRowOpensTheRecipePageWithItsTitleAndErrorView() {
        val main = Screens.launch(MainActivity::class.java)
        main.view("cook_menu").performClick()
        // The intent the main screen started is launched as its own activity.
        val page = StartApp.launch(main.run(1)!!)
        val web = page.view("webView") as WebView
        assertEquals(StandIns.cloud.baseUrl + "menu/", shadowOf(web).lastLoadedUrl)

        // A title reported by the page becomes the title bar's text.
        shadowOf(web).webChromeClient!!.onReceivedTitle(web, "今日菜谱")
        assertEquals("今日菜谱", (page.view("tv_title") as TextView).text.toString())

        val lookupFailed = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        }
        // The request is marked as main-frame and carries the menu URL, so the error applies to
        // the page itself.
        val mainFrame = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(StandIns.cloud.baseUrl + "menu/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(web).webViewClient.onReceivedError(web, mainFrame, lookupFailed)
        assertTrue(page.view("error_tv").isShown)
        assertFalse(web.isShown)

        // Tapping the error text loads the page again; after a second, the error is hidden and the
        // WebView is shown.
        page.view("error_tv").performClick()
        page.run(1)
        assertFalse(page.view("error_tv").isShown)
        assertTrue(web.isShown)
    }
}
