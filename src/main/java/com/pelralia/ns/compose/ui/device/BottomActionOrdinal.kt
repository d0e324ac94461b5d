/*
 * Maps an action to the enum ordinal of its device feature, so reordering that enum's entries
 * changes every result.
 */
package com.pelralia.ns.compose.ui.device

import com.pelralia.ns.compose.ui.device.vo.BottomActionData

private object BottomActionOrdinal : (BottomActionData) -> Int {
    override fun invoke(action: BottomActionData): Int = action.deviceFeature.ordinal
}
