/*
 * Keeps two shared Compose states in step with the selected chart bar and builds the title text
 * shown for it. A null bar clears both the selection flag and the title. Any other bar sets the
 * flag and writes its date, the bar description and the formatted value, followed by the chart
 * unit.
 */
package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.runtime.MutableState
import com.pelralia.ns.ui.device.splus.vo.MyChartDataV2
import com.pelralia.ns.ui.device.splus.vo.StatisticalData
import com.pelralia.ns.ui.device.splus.vo.Type

internal class BottomChatPartTitleUpdater(
    private val barDesc: String,
    private val chatData: MyChartDataV2,
    private val selected: MutableState<Boolean>,
    private val chatTitle: MutableState<String>
) : (StatisticalData?) -> Unit {
    override operator fun invoke(data: StatisticalData?) {
        // A null bar means nothing is selected, so the flag is set to false and the title is
        // emptied.
        if (data == null) {
            selected.value = false
            chatTitle.value = ""
        } else {
            selected.value = true
            // Gas values are divided by 1000 before formatting, so 2500 becomes 2.5, and the flag
            // passed to float2Str is true only for water.
            chatTitle.value = "${data.date} $barDesc ${
                when (chatData.type) {
                    Type.Water -> data.value
                    Type.GAS -> data.value / 1000f
                }.float2Str(chatData.type == Type.Water)
            }${chatData.unit}"
        }
    }
}
