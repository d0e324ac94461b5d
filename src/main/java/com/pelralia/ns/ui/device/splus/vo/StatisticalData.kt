/*
 * Immutable record for one statistics entry: an id keyed by cycle, a label, a ratio versus the
 * previous period, a raw value and its preformatted text.
 */
package com.pelralia.ns.ui.device.splus.vo

data class StatisticalData(
    /**
     * 格式：0/周, 0/月, 0/年
     * @see Cycle
     */
    val id: String,
    /**
     * 显示标签
     */
    val label: String,
    /**
     * 对比上一周/月/年 百分比.
     */
    val ratio: Float,
    val value: Float,
    /**
     * for display
     */
    val value2Display: String,
    val date: String,
) {
    companion object {
        /**
         * Shared placeholder with blank strings and zero numbers, for use where no entry exists
         * yet.
         */
        val EMPTY = StatisticalData(
            id = "",
            label = "",
            ratio = 0f,
            value = 0f,
            value2Display = "",
            date = "",
        )
    }
}
