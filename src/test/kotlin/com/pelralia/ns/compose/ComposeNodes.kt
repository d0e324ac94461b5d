package com.pelralia.ns.compose

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** Test-side reading of a Compose screen through its semantics: the texts it shows, taps on what a person taps. */
object ComposeNodes {
    fun Activity.composeRoot(): ViewRootForTest = find(window.decorView) ?: error("no composition on ${javaClass.simpleName}")

    private fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    /** Every node of the merged tree (a tappable row carries the texts inside it), laid out as on screen. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun Activity.nodes(): List<SemanticsNode> =
        composeRoot().run { measureAndLayoutForTest(); all(semanticsOwner.rootSemanticsNode) }

    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)

    fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    fun Activity.texts(): List<String> = nodes().flatMap { it.texts() }

    val SemanticsNode.tappable get() = SemanticsActions.OnClick in config && SemanticsProperties.Disabled !in config

    /** Taps the first tappable node whose texts match. */
    fun Activity.tap(match: (String) -> Boolean) {
        nodes().first { it.tappable && it.texts().any(match) }.tap()
    }

    fun SemanticsNode.tap() {
        config[SemanticsActions.OnClick].action!!.invoke()
    }
}
