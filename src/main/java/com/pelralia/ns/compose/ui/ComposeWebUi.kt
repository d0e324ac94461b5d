package com.pelralia.ns.compose.ui

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Web page with the app title bar: shows [wUrl] in a WebView titled [title]. Back (title bar or
 * system) goes back in the page history first and calls [back] when there is none.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun ComposeWebUi(title: String, wUrl: String, back: () -> Unit) {
    val webView = remember { mutableStateOf<WebView?>(null) }
    val onBack: () -> Unit = {
        val w = webView.value
        if (w != null && w.canGoBack()) w.goBack() else back()
    }
    BackHandler(onBack = onBack)
    Column(Modifier.fillMaxSize()) {
        ComposeTitle(title = title, leftClick = onBack, right = {})
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    webViewClient = WebViewClient()
                    loadUrl(wUrl)
                    webView.value = this
                }
            }
        )
    }
}
