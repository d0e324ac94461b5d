/*
 * Returns null for any argument it is given.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

private object BottomItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
