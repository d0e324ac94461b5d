/*
 * Renders one lazy grid cell for a bottom action by binding the item at the given index to a click
 * handler that passes the action and device state to onAction.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo

private class BottomItemContent(
    private val items: List<Any?>,
    private val onAction: (BottomActionData, DeviceStateVo) -> Unit,
    private val deviceState: DeviceStateVo
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // Items are held as Any?, so anything other than a BottomActionData here throws
        // ClassCastException.
        val data = items[index] as BottomActionData
        // Keying on all three inputs keeps one lambda across recompositions and rebuilds it only
        // when one of them changes.
        val onClick = remember(onAction, data, deviceState) {
            { onAction.invoke(data, deviceState) }
        }
        ActionItem(data, onClick)
    }
}
