/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

private object IndicatorNoContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
