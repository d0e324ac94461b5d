/*
 * Holds what one statistics chart renders, namely date range, total, points, y-axis labels with
 * their longest length, unit, description, cycle and type, and is marked Immutable for Compose.
 */
package com.pelralia.ns.ui.device.splus.vo

import androidx.compose.runtime.Immutable
import com.pelralia.ns.compose.component.emptyImmutableList
import kotlinx.collections.immutable.ImmutableList

@Immutable
data class MyChartDataV2(
    val uiState: UIState,
    val start: String,
    val end: String,
    val total: Float,
    val list: ImmutableList<StatisticalData>,
    val yAxisLabels: ImmutableList<String>,
    val yAxisLabelsMaxLength: Int,
    val system: Long,
    val unit: String,
    val desc: String,
    val cycle: Cycle,
    val type: Type,
    val skipCount: Int
) {
    companion object {
        /**
         * Placeholder before loading: idle, blank text, a weekly water chart, skipCount 3.
         */
        val EMPTY = MyChartDataV2(
            uiState = UIState.Idle,
            "",
            "",
            0f,
            emptyImmutableList(),
            emptyImmutableList(),
            0,
            0L,
            "",
            "",
            Cycle.WEEK,
            Type.Water,3
        )
    }
}
