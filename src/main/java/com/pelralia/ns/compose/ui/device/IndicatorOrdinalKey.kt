/*
 * Keys each indicator entry by its indicator's ordinal, so entries sharing an indicator get equal
 * keys.
 */
package com.pelralia.ns.compose.ui.device

import com.pelralia.ns.compose.ui.device.vo.CenterIndicatorData

object IndicatorOrdinalKey : (CenterIndicatorData) -> Any? {
    override fun invoke(it: CenterIndicatorData): Any? = it.indicator.ordinal
}
