/*
 * Gives a bar's height ratio by reading the ratio stored on its statistical data.
 */
package com.pelralia.ns.ui.device.splus.composeui

import com.pelralia.ns.ui.device.splus.vo.StatisticalData

internal object BottomChatPartBarRatio : (StatisticalData) -> Float {
    override operator fun invoke(data: StatisticalData) = data.ratio
}
