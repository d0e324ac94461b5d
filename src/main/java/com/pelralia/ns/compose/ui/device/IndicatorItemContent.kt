/*
 * Renders the indicator entry at a given index by passing it to IndicatorItem.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelralia.ns.compose.ui.device.vo.CenterIndicatorData

class IndicatorItemContent(
    private val items: List<CenterIndicatorData>
) {

    /**
     * Extension invoke on LazyItemScope, so it needs that scope as receiver and an index within
     * items.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        IndicatorItem(items[index])
    }

}
