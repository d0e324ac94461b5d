/*
 * Maps a list index to a key by applying the given key function to the item there.
 */
package com.pelralia.ns.compose.ui.device

import com.pelralia.ns.compose.ui.device.vo.CenterIndicatorData

class IndicatorKeyAt(
    private val key: (CenterIndicatorData) -> Any?,
    private val items: List<CenterIndicatorData>
) : (Int) -> Any? {
    /**
     * The index must lie within items, and the key function may return null.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
