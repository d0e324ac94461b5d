/*
 * No-op callback taking bottom action data and device state; invoking it has no effect on either
 * argument.
 */
package com.pelralia.ns.compose.ui.device

import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo

object DevicePagePreviewBottomAction : (BottomActionData, DeviceStateVo) -> Unit {

    override fun invoke(p1: BottomActionData, p2: DeviceStateVo) {

    }

}
