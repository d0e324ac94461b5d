/*
 * Returns null for every input, whatever the argument.
 */
package com.pelralia.ns.compose.ui.device

object IndicatorNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
