/*
 * Turns a chart bar's statistical data into its label text and ignores the bar index argument.
 */
package com.pelralia.ns.ui.device.splus.composeui

import com.pelralia.ns.ui.device.splus.vo.StatisticalData

internal object BottomChatPartBarLabel : (StatisticalData, Int) -> String {
    override operator fun invoke(data: StatisticalData, index: Int) = data.label
}
