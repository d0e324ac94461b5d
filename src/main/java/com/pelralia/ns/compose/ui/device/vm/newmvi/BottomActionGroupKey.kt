/*
 * Returns a bottom action's device feature ordinal as an integer key.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import com.pelralia.ns.compose.ui.device.vo.BottomActionData

private object BottomActionGroupKey : (BottomActionData) -> Int {
    override fun invoke(item: BottomActionData): Int = item.deviceFeature.ordinal
}
