/*
 * Extensions callable inside use's lambda; each returns the receiver's toString() followed by
 * "hello <value>", so value 3 appends "hello 3".
 */
package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.foundation.layout.LayoutScopeMarker

@LayoutScopeMarker
object HelloIntScope {
    fun Act.toHelloInt(value: Int): String {
        return toString() + value.toHelloInt()
    }

    fun Frg.toHelloIntFrg(value: Int): String {
        return toString() + value.toHelloInt()
    }
}
