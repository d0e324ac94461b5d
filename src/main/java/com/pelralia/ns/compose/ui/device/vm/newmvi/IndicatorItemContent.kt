/*
 * Builds a lazy-list item body that renders the item at each index as an IndicatorItem; the index
 * must be within items.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelralia.ns.compose.ui.device.vo.CenterIndicatorData

fun indicatorItemContent(items: List<CenterIndicatorData>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val data: CenterIndicatorData = items[index]
    IndicatorItem(data)
}
