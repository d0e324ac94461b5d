/*
 * Turns a list of StatisticalData into indexed chart points, then pads it with empty points up to
 * the x-axis length that calMaxLabel gives for the type and cycle.
 */
package com.pelralia.ns.ui.device.splus.vo

class MyChartData(val entry: BarEntryWrapper, val index: Int) {

    val xLabel: String
        get() = index.toString()

    /**
     * True for padding points, or for any data equal to StatisticalData.EMPTY.
     */
    fun isEmpty(): Boolean {
        return entry.data == StatisticalData.EMPTY
    }

    companion object {
        private fun create(index: Int): MyChartData {
            return MyChartData(BarEntryWrapper(index.toFloat(), 0f, StatisticalData.EMPTY), index)
        }


        private fun create(index: Int, data: StatisticalData): MyChartData {
            val entry = BarEntryWrapper(index.toFloat(), data.value, data)
            return MyChartData(entry, index)
        }

        fun from(
            list: List<StatisticalData>, type: Type, cycle: Cycle

        ): List<MyChartData> {
            //数据不足横坐标最大值时用空数据补齐
            val dataLen = list.size
            val maxLabel = calMaxLabel(type, cycle)
            val result = list.mapIndexed { index, data -> create(index, data) }
            // Example: 5 weekly values with maxLabel 7 get two padding points at indices 5 and 6;
            // 400 yearly values get no padding and are not trimmed.
            val needAdd = dataLen < maxLabel
            return if (needAdd) {
                result + buildList<MyChartData>(maxLabel - dataLen) {
                    for (index in 0 until maxLabel - dataLen) {
                        add(create(dataLen + index))
                    }
                }
            } else result
        }
    }
}
