/*
 * Maps a list index to a content type by applying the given function to the item at that index.
 */
package com.pelralia.ns.compose.ui.device

import com.pelralia.ns.compose.ui.device.vo.CenterIndicatorData

class IndicatorContentTypeAt(
    private val contentType: (CenterIndicatorData) -> Any?,
    private val items: List<CenterIndicatorData>
) : (Int) -> Any? {
    /**
     * The index must lie within items.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
