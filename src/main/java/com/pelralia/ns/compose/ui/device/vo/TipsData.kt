/*
 * Immutable key, text and code triple; EMPTY is one shared placeholder.
 */
package com.pelralia.ns.compose.ui.device.vo

data class TipsData(
    val key: String,
    val text: String,
    val code: String
) {
    companion object {
        val EMPTY: TipsData = TipsData("", "", "")
    }
}
