/*
 * Adapts a per-item content type function to an index-based lookup over the items.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

private class BottomItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
