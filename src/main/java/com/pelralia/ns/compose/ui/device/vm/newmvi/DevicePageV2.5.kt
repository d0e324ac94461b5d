/*
 * Draws the bottom part of a device page from a DeviceStateVo. When the state has actions, it
 * shows a title and a three-column lazy grid with one BottomActionItem per action. Each item gets
 * the same state and passes its action and that state back through onAction. The title colour is
 * derived from the state's uiStatus.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.calculateTextColorCommon

@Composable
private fun BottomPart(
    vo: DeviceStateVo,
    onAction: (BottomActionData, DeviceStateVo) -> Unit
) {
    val actionList = vo.actionList

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With an empty actionList the column has no children, so the whole section takes no
        // height and no title is shown.
        if (actionList.isNotEmpty()) {
            // 底部标题
            val titleFontSize: TextUnit = 20.sp
            // The colour depends only on uiStatus, so the title is recoloured whenever the
            // device's UI status changes.
            val titleColor = calculateTextColorCommon(vo.uiStatus)
            Text(
                text = "\u6a21\u5f0f\u8bbe\u7f6e",
                modifier = Modifier.padding(horizontal = 16.dp),
                color = titleColor,
                fontSize = titleFontSize,
            )

            // 动作栅格：将 items 的 lambda 绑定到 remember，避免重建
            val gridContent: LazyGridScope.() -> Unit = remember(actionList, onAction, vo) {
                {
                    // Items are keyed by the action's hashCode, so an item keeps its composition
                    // state across recompositions as long as that hash stays the same.
                    items(
                        actionList,
                        key = { action -> action.hashCode() }
                    ) { action ->
                        BottomActionItem(
                            data = action,
                            deviceState = vo,
                            onAction = onAction
                        )
                    }
                }
            }

            // With three fixed columns, seven actions are laid out in rows of 3, 3 and 1, with
            // 16dp between rows and 15dp between columns.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
                content = gridContent
            )
        }
    }
}
