/*
 * No-op callback taking TipsData; the argument passed is ignored.
 */
package com.pelralia.ns.compose.ui.device

import com.pelralia.ns.compose.ui.device.vo.TipsData

object DevicePagePreviewTips : (TipsData) -> Unit {

    override fun invoke(p1: TipsData) {

    }

}
