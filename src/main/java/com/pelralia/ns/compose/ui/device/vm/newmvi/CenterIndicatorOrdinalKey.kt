package com.pelralia.ns.compose.ui.device.vm.newmvi

import com.pelralia.ns.compose.ui.device.vo.CenterIndicatorData

// Item key: the ordinal of the item's indicator enum.
private object CenterIndicatorOrdinalKey : (CenterIndicatorData) -> Any {
    /**
     * Lazy list keys must be unique, so items need distinct indicators.
     */
    override fun invoke(it: CenterIndicatorData): Any = it.indicator.ordinal
}
