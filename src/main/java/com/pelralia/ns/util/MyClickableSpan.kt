/*
 * Runs the supplied callback when the spanned text is tapped.
 */
package com.pelralia.ns.util

import android.text.style.ClickableSpan
import android.view.View

internal class MyClickableSpan(val action: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        action()
    }
}
