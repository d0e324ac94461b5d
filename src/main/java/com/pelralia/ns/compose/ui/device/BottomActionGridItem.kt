/*
 * Renders one grid cell per bottom action: the item at the index is cast to an action and shown by
 * ActionItem with a click callback bound to that action and the current device state.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo

private class BottomActionGridItem(
    private val items: List<Any>,
    private val onAction: (BottomActionData, DeviceStateVo) -> Unit,
    private val deviceState: DeviceStateVo,
    private val dirty: Int
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Any other element type at this index throws ClassCastException.
        val action = items[index] as BottomActionData
        // The callback is rebuilt only when onAction, action or deviceState changes, so other
        // recompositions keep the same instance.
        val onClick = remember(onAction, action, deviceState) {
            { onAction(action, deviceState) }
        }
        ActionItem(
            action = action,
            onAction = onClick
        )
    }
}
