package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelralia.ns.compose.ui.device.vo.BottomActionData
import com.pelralia.ns.compose.ui.device.vo.DeviceStateVo
import com.pelralia.ns.compose.ui.device.vo.calculateTextColorCommon

// Lays out the mode-setting title and a three-column grid of the device's bottom actions.
@Composable
private fun BottomPart(vo: DeviceStateVo, onAction: (BottomActionData, DeviceStateVo) -> Unit) {
    val actionList = vo.actionList
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With no actions, neither the title nor the grid is drawn, so the part takes no height.
        if (actionList.isNotEmpty()) {
            Text(
                text = "模式设置",
                modifier = Modifier.padding(horizontal = 16.dp),
                color = vo.uiStatus.calculateTextColorCommon(),
                fontSize = 20.sp
            )
            // Three fixed columns fill row by row; for example, seven actions make three rows, the
            // last holding one item.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
            ) {
                // Keys must be unique within the grid, so no two actions may share a hash code;
                // equal hashes across recompositions keep each item's state.
                items(
                    actionList,
                    key = { it.hashCode() }
                ) {
                    // Each item gets the same state object so it can hand it back along with its
                    // action.
                    BottomActionItem(
                        data = it,
                        onAction = onAction,
                        vo = vo
                    )
                }
            }
        }
    }
}
