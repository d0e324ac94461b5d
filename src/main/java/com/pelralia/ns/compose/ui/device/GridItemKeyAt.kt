/*
 * An index-to-key adapter; lazy grids require unique keys, so duplicate results from key make the
 * grid throw.
 */
package com.pelralia.ns.compose.ui.device

private class GridItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
