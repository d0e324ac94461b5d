package com.pelralia.ns.compose

import android.app.Activity
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import kotlin.coroutines.ContinuationInterceptor

/** Test-side reading of a Compose screen through its semantics: the texts it shows, taps on what a person taps. */
object ComposeNodes {
    fun Activity.composeRoot(): ViewRootForTest = find(window.decorView) ?: error("no composition on ${javaClass.simpleName}")

    private fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    /** Every node of the merged tree (a tappable row carries the texts inside it), laid out as on screen. */
    fun Activity.nodes(): List<SemanticsNode> = composeRoot().nodes()

    @OptIn(ExperimentalComposeUiApi::class)
    fun ViewRootForTest.nodes(): List<SemanticsNode> = run { measureAndLayoutForTest(); all(semanticsOwner.rootSemanticsNode) }

    fun ViewRootForTest.texts(): List<String> = nodes().flatMap { it.texts() }

    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)

    fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    fun Activity.texts(): List<String> = nodes().flatMap { it.texts() }

    val SemanticsNode.tappable get() = SemanticsActions.OnClick in config && SemanticsProperties.Disabled !in config

    /** Taps the first tappable node whose texts (or, for an icon, its description) match. */
    fun Activity.tap(match: (String) -> Boolean) {
        nodes().first { it.tappable && (it.texts() + it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).any(match) }.tap()
    }

    /** Types [text] into the first text field, as a person replaces what it shows. */
    fun Activity.enter(text: String) {
        nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    }

    /**
     * Robolectric empties the main looper between tests. A post that Compose's main dispatcher (one per process) had
     * waiting goes with it, and the dispatcher, which takes it as still coming, posts no more: no screen of a later test
     * would recompose. This hands the dispatcher the frame it waits for; call it before a Compose screen opens.
     */
    fun resumeUiDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        val callback = dispatcher.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
        (callback as Choreographer.FrameCallback).doFrame(System.nanoTime())
    }

    fun SemanticsNode.tap() {
        config[SemanticsActions.OnClick].action!!.invoke()
    }
}
