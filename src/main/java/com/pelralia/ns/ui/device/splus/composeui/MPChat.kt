/*
 * Draws a bar chart of MyChartData items in Compose by hosting an MPAndroidChart BarChart inside
 * an AndroidView. BottomChatPart1 maps the list to bar entries and x labels. On every update it
 * builds a new BarChart, styles it with initChar, attaches the data, zooms the x axis so about
 * xAxisMaxCount bars fill the width, and highlights again the bar chosen earlier. A tap on a bar
 * passes that bar's StatisticalData payload to onSelected and stores the bar's x in saveable
 * state, so the selection outlives each rebuild. statisticalLog sends every message to LogUtil
 * under one shared tag.
 */
package com.pelralia.ns.ui.device.splus.composeui

import android.graphics.Matrix
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.pelralia.ns.R
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.ui.device.splus.vo.MyChartData
import com.pelralia.ns.ui.device.splus.vo.StatisticalData
import com.pelralia.ns.ui.device.splus.vo.isEmpty
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import kotlinx.collections.immutable.ImmutableList

// 最多展示7个数据
const val MAX_COUNT = 7

/**
 * The caller supplies the list. xAxisMaxCount sets both the number of x labels and the zoom
 * divisor. onSelected gets the tapped bar's payload, or null when nothing is selected.
 */
@Composable
private fun BottomChatPart1(
    modifier: Modifier = Modifier,
    myChartDataList: ImmutableList<MyChartData>,
    xAxisMaxCount: Int = MAX_COUNT,
    onSelected: (data: StatisticalData?) -> Unit = {},
) {
    SideEffect {
        statisticalLog("<<< BottomChatPart ${myChartDataList.hashCode()}>>>")
        statisticalLog("<<< list:${myChartDataList.size} , xAxisMaxCount:$xAxisMaxCount")
    }
    // Counts only the non-empty items, so empty placeholders at the end of the list do not count
    // as valid positions for restoring a selection.
    val realSize = myChartDataList.count { !it.isEmpty() }
    val selectedNum = rememberSaveable {
        mutableFloatStateOf(-1f)
    }
    // Copies x, y and the data payload into new BarEntry objects. The payload is what the listener
    // later casts to StatisticalData.
    val yValues = myChartDataList.map { BarEntry(it.entry.x, it.entry.y, it.entry.data) }
    val xLabels = myChartDataList.map { it.xLabel }
    Surface(
        modifier = modifier,
        color = Color(0xFFE9EFF2)
    ) {
        // The factory only creates an empty FrameLayout. Each run of update clears that container
        // and adds a freshly built BarChart, so the listener, styling and data are set up again on
        // every update.
        AndroidView(
            factory = { ctx ->  //这个只执行一次，相当于View的构造函数
                val barChartContentView = FrameLayout(ctx)
                statisticalLog("======factory=====")
                barChartContentView
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(300.dp),
            update = { barChartContentView ->  //当该lambda中读取的状态变化的时候，update会在ui thread中执行，可以对View进行一些修改
                statisticalLog("======update===== ")
                statisticalLog("${yValues.size} ${xLabels.size}")
                val textColor = barChartContentView.context.resources.getColor(R.color.text_333333)
                val paintHighlightedBarColor =
                    barChartContentView.context.resources.getColor(R.color.color_red_app_80)
                val mBarChart = BarChart(barChartContentView.context)
                barChartContentView.removeAllViews()
                barChartContentView.addView(mBarChart)
                mBarChart.setOnChartValueSelectedListener(object :
                    OnChartValueSelectedListener {
                    override fun onValueSelected(e: Entry?, hightight: Highlight?) {
                        // Taps on empty entries return early, so onSelected is not called and
                        // selectedNum keeps its earlier value.
                        if (e == null || e.isEmpty) {
                            return
                        }
                        val data = e.data
                        onSelected(data as? StatisticalData)
                        // Stores the bar's x position so the highlight can be restored after the
                        // chart is rebuilt.
                        selectedNum.floatValue = e.x
                    }

                    // Clears the selection for the caller only. selectedNum keeps its last value,
                    // so that bar is highlighted again on the next rebuild.
                    override fun onNothingSelected() {
                        statisticalLog("onNothingSelected")
                        onSelected(null)
                    }
                })
                mBarChart.setNoDataText("暂无数据")
                mBarChart.setNoDataTextColor(textColor)
                mBarChart.description.isEnabled = false
                mBarChart.initChar(xAxisMaxCount, textColor)
                val data = mBarChart.data
                statisticalLog("没有数据")
                val set1 = BarDataSet(yValues, "barData01")
                set1.setColor(android.graphics.Color.parseColor("#FFFFFFFF"))
                set1.setDrawValues(true)
                //设置点击时高亮显示。。。颜色
                set1.setHighLightColor(paintHighlightedBarColor)
                set1.setValueTextColor(textColor)//数值文字颜色
                set1.setValueTextSize(10f)
                set1.setValueFormatter(@Suppress("DEPRECATION")
                object :
                    ValueFormatter() {
                    // Puts a literal dollar sign before the value: 5.0 is drawn as "$5.0".
                    override fun getFormattedValue(value: Float): String {
                        return "$$value"
                    }
                })
                set1.setHighLightAlpha(255)
                set1.axisDependency = YAxis.AxisDependency.LEFT
                val dataSets = listOf(set1)
                val myLineData = BarData(dataSets)
                mBarChart.data = myLineData
//                X轴标签
                val xAxis = mBarChart.xAxis
                xAxis.valueFormatter = IndexAxisValueFormatter(xLabels)

                mBarChart.post {
                    // Zoom factor is the number of entries divided by xAxisMaxCount. For example,
                    // 14 entries with 7 as the maximum gives 2.0, which doubles the x scale so 7
                    // bars fit the width. 5 entries gives about 0.71, which shrinks the x scale.
                    val scaleNumber = mBarChart.data.entryCount * 1.0f / xAxisMaxCount
                    statisticalLog("scaleNumber = $scaleNumber")
                    val mMatrix = Matrix()
                    //            对x轴进行缩放，x>1为放大，0<x<1为缩小 x==1保持原样,y轴方向y不变
                    mMatrix.postScale(scaleNumber, 1f)
                    // Applies the matrix to the viewport and redraws. It is queued with post so it
                    // runs after the new chart has been added and given its data.
                    mBarChart.viewPortHandler.refresh(mMatrix, mBarChart, true)
                }
                mBarChart.post {
                    // Runs after the zoom task, since both are posted in order. Only positions
                    // from 0 up to, but not including, realSize are highlighted. For example, with
                    // realSize 3, a stored value of 3 or -1 is skipped.
                    if (selectedNum.floatValue in 0f..<realSize.toFloat()) {
                        statisticalLog("选中哯 YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY")
                        mBarChart.highlightValue(selectedNum.floatValue, 0, 0)
                    }
                }
            }
        )
    }
}

@Composable
private fun BottomChatPart2(
    modifier: Modifier = Modifier,
    myChartDataList: ImmutableList<MyChartData>,
) {
    SideEffect {
        statisticalLog("<<< BottomChatPart2 ${myChartDataList.hashCode()} >>>")
    }
    Box(
        modifier = modifier
            .size(100.dp)
            .background(xplRandomColor())
    )
}

// TODO 错误的，日后修复
@Composable
fun MPAndroidChartDemo2(list: List<*>) {
    fun createMPAndroidChartWithData(list: List<*>): BarChart {
        TODO()
    }

    Surface {
        AndroidView(
            factory = { ctx ->
                val barChartContentView = FrameLayout(ctx)
                barChartContentView
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(300.dp)
        ) { barChartContentView ->
            barChartContentView.removeAllViews()
            barChartContentView.addView(createMPAndroidChartWithData(list))
        }
    }
}

// 打印日志的方法
fun statisticalLog(msg: String) {
    // Every log in this file goes through this function with the tag TAG.
    LogUtil.i(msg, tag = TAG)
}

private const val TAG = "_Statistical_"

/**
 * Sets up the axes, legend and touch scaling of a BarChart. It must run before data is set so the
 * styling applies to the new chart.
 */
private fun BarChart.initChar(
    xAxisMaxCount: Int,
    textColor: Int,
) {
    val xAxis: XAxis = xAxis
    xAxis.position = XAxis.XAxisPosition.BOTTOM
    xAxis.setDrawGridLines(false)
    // Granularity 1 keeps one label per integer x, which matches IndexAxisValueFormatter looking
    // up xLabels by index.
    xAxis.granularity = 1f
    xAxis.labelCount = xAxisMaxCount
    xAxis.labelRotationAngle = 0f
    xAxis.textColor = textColor
    xAxis.textSize = 11f
    xAxis.axisLineColor = android.graphics.Color.TRANSPARENT//轴线颜色为透明
    setDrawBarShadow(false)
    setDrawGridBackground(false)
    setFitBars(false)

//          y轴在左边设置

    val leftAxis = axisLeft
    // The y range is fixed at 0 to 100 and not fitted to the data, so bars with values above 100
    // go past the top of the axis. The axis itself is hidden.
    leftAxis.axisMinimum = 0f
    leftAxis.axisMaximum = 100f
    leftAxis.setEnabled(false)
    // Also writes the public field directly, so the maximum is 100 even before the axis is
    // computed.
    leftAxis.mAxisMaximum = 100f
    leftAxis.granularity = 1f
    leftAxis.labelCount = 5
    leftAxis.setDrawTopYLabelEntry(true)//是否展示最上面的标签
    leftAxis.setDrawGridLines(true) // 是否显示网格线

    leftAxis.setDrawLabels(true) // 是否显示标签
    val rightAxis = axisRight
    rightAxis.isEnabled = false

//        获取到示例中的图标中底下的小标记
    val leftAxis1 = legend
    // Hides the legend, which would otherwise show the data set label "barData01".
    leftAxis1.isEnabled = false

    //禁止图表缩放
    isScaleXEnabled = false //x轴禁止拉伸
    // Touch zoom on both axes is turned off, so the x zoom comes only from the matrix set in
    // BottomChatPart1.
    isScaleYEnabled = false//y轴禁止拉伸
}
