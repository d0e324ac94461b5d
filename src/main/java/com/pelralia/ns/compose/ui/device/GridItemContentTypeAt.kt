/*
 * Turns an item-based content type function into an index-based one by looking up the item in the
 * list.
 */
package com.pelralia.ns.compose.ui.device

private class GridItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
