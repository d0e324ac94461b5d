package com.pelralia.ns.compose.ui.device.vm.newmvi

import com.pelralia.ns.compose.ui.device.vo.CenterIndicatorData

// Maps an item index to the content type of the item at that index.
private class IndicatorContentTypeAt(
    private val contentType: (CenterIndicatorData) -> Any?,
    private val items: List<CenterIndicatorData>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, otherwise items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
