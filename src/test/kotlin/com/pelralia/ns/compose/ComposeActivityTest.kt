/*
 * Launches ComposeActivity with a url and a title as extras, then checks that the title shows
 * among the screen's semantics texts and that the activity's WebView was last asked to load that
 * url.
 */
package com.pelralia.ns.compose

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.pelralia.ns.Screens
import com.pelralia.ns.compose.ComposeNodes.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComposeActivityTest {

    @Test
    fun showsItsUrlInAWebViewUnderItsTitle() {
        val url = "file:///android_asset/heating_help.html"
        val page = Screens.launch(ComposeActivity::class.java) { putExtra("url", url); putExtra("title", "使用帮助") }
        assertTrue("使用帮助" in page.texts())
        assertEquals(url, shadowOf(webView(page.window.decorView)).lastLoadedUrl)
    }

    /**
     * Searches the view tree depth first for a WebView. A leaf that isn't one throws on the
     * ViewGroup cast, and runCatching turns that into null so the search moves to the next child;
     * with no WebView anywhere, firstNotNullOf throws.
     */
    private fun webView(v: View): WebView = v as? WebView
        ?: (0 until (v as ViewGroup).childCount).firstNotNullOf { i -> runCatching { webView(v.getChildAt(i)) }.getOrNull() }
}
