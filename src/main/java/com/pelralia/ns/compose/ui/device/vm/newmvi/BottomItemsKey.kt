/*
 * Adapts a per-item key function to an index-based lookup over the items.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

private class BottomItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
