/*
 * Turns a per-item key function into an index-based one by reading items at that index.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import com.pelralia.ns.compose.ui.device.vo.CenterIndicatorData

private class IndicatorItemKeyAt(
    private val key: (CenterIndicatorData) -> Any,
    private val items: List<CenterIndicatorData>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
