/*
 * Loads water or gas usage records for a device and turns them into bar-chart state with y-axis
 * labels, scaled bars and a total. A Load intent cancels any running load, stores the chosen type
 * and cycle, and emits Processing. It then builds the chart on the IO dispatcher and publishes it
 * with Success, or marks the existing chart Fail, and always finishes with Idle. Each load lasts
 * at least 500 ms. The init block seeds the chart with an empty-data version built without any
 * request.
 */
package com.pelralia.ns.ui.device.splus.mvx

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.DefaultEffectIntentViewModel
import com.pelralia.ns.compose.ui.device.vm.DeviceComposeViewModel
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.splus.composeui.float2Str
import com.pelralia.ns.ui.device.splus.composeui.float3Str
import com.pelralia.ns.ui.device.splus.composeui.statisticalLog
import com.pelralia.ns.ui.device.splus.vo.Cycle
import com.pelralia.ns.ui.device.splus.vo.MyChartDataV2
import com.pelralia.ns.ui.device.splus.vo.StatisticalData
import com.pelralia.ns.ui.device.splus.vo.Type
import com.pelralia.ns.ui.device.splus.vo.UIState
import com.pelralia.ns.ui.device.splus.vo.end
import com.pelralia.ns.ui.device.splus.vo.desc
import com.pelralia.ns.ui.device.splus.vo.unit
import com.pelralia.ns.ui.device.splus.vo.label
import com.pelralia.ns.ui.device.splus.vo.labelDetail
import com.pelralia.ns.ui.device.splus.vo.max
import com.pelralia.ns.ui.device.splus.vo.start
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StatisticalDataViewModel(stateHandle: SavedStateHandle) : DefaultEffectIntentViewModel<StatisticalContract.Intent, StatisticalContract.Effect>() {

    private var loadJob: Job? = null

    private val _statisticalDataFlow = MutableStateFlow<List<StatisticalData>>(emptyList())

    val statisticalDataFlow: StateFlow<List<StatisticalData>> = _statisticalDataFlow.asStateFlow()

    /**
     * Current type and cycle pair; the chart builder reads only the type from it, for the unit
     * label.
     */
    private var _selectedTypeAndCycle = MutableStateFlow(Type.Water to Cycle.WEEK)

    private val _myBarChartDataV2 = MutableStateFlow<MyChartDataV2>(MyChartDataV2.EMPTY)

    val myBarChartDataV2 = _myBarChartDataV2.asStateFlow()

    /**
     * Exposes LoadV2 effects as their UIState for the screen.
     */
    val effectV2: Flow<UIState> = effect.map {
        when (it) {
            is StatisticalContract.Effect.Load -> TODO()
            is StatisticalContract.Effect.LoadV2 -> it.state
        }
    }

    init {
        viewModelScope.launch {
            _myBarChartDataV2.value = defaultChatData()
        }
    }

    private val fromDevicePage = stateHandle.get<Boolean>("From_Device_Page") ?: false

    override suspend fun handleIntent(intent: StatisticalContract.Intent) {
        when (intent) {
            is StatisticalContract.Intent.Load -> {
                // Cancelling first stops a slower, older load from overwriting the chart of a
                // newer selection.
                loadJob?.cancel()
                loadJob = viewModelScope.launch {
                    loadData(intent)
                }
            }

            else -> {}
        }
    }

    /**
     * With emptyData true no request is made, so the result has "-" for both times, a zero total,
     * no bars and blank y-axis labels.
     */
    private suspend fun defaultChatData(cycle: Cycle = Cycle.WEEK, type: Type = Type.Water, emptyData: Boolean = true): MyChartDataV2 {
        // The MAC comes from the device-page manager or from the current stove device, depending
        // on the saved-state flag; any exception or null falls back to an empty string.
        val mac = try {
            if (fromDevicePage) {
                DeviceComposeViewModel.deviceManager.wrapperDeviceFlow.value?.device?.mac
            } else {
                DeviceStore.current.currentStoveDevice?.device?.mac
            }
        } catch (ex: Throwable) {
            null
        } ?: ""

        val data = if (emptyData) emptyList() else DeviceRepositoryX.waterGasRecord(UserHolder.sToken, mac, cycle, type).data
        val time1 = data.start()?.labelDetail(cycle) ?: "-"

        val time2 = data.end()?.labelDetail(cycle) ?: "-"

        // 最大用量，决定y轴刻度
        val max = data.max()?.usedData?.let {
            // Largest usage as a float; zero or negative values become 0, which selects the blank
            // axis below.
            if (it > 0) it * 1.0F else 0F
        } ?: 0F

        //平均分成几份
        val yAxisSize = 6

        // y轴显示的数据
        var yAxis = (if (max > 0) {
            // Step is max divided by 5, giving six labels from 0 to max; for water with max 500
            // the step is 100 and labels are 0,100,200,300,400,500.
            val v = (max / (yAxisSize - 1))
            when (type) {
                Type.Water -> (0..<yAxisSize).map {
                    val _v = ((v * it)).toInt()
                    "$_v"
                }

                // Gas labels are divided by 1000; a step of at least 10 uses float2Str, a smaller
                // step uses float3Str. With max 2500 the step is 500 and labels run 0 to 2.5.
                Type.GAS -> {
                    val oneDecimal = v >= 10
                    (0..<yAxisSize).map {
                        val _v = ((v * it) / 1000f)
                        when (oneDecimal) {
                            true -> _v.float2Str()
                            false -> _v.float3Str()
                        }
                    }
                }
            }
        } else {
            // 无数据
            emptyYAxis
        })


        // Length of the longest label, passed to the chart with the labels.
        val yAxisItemStrMaxLength = yAxis.maxOf { it.length }

        // Bars are ordered by time; each bar height is its usage divided by max, so usage 250 with
        // max 500 gives 0.5 and the largest bar gives 1.
        val listData = data.sortedBy { it.time }.map {
            val d = it.usedData.toFloat()
            val desc = when (type) {
                Type.Water -> {
                    it.usedData.toFloat().toString()
                }

                Type.GAS -> {
                    it.usedData.toFloat().float3Str()
                }
            }

            val p = if (max > 0) {
                d / max
            } else 0f

            StatisticalData(
                it.time, it.label(cycle), p,
                d, desc, it.labelDetail(cycle)
            )
        }

        // Total usage over all records, shown with the chart.
        val listSum = data.sumOf { it.usedData }.toFloat()


        // The three cycle branches build identical charts; the unit comes from the stored
        // selection, which loadData updates before calling this.
        val ui = when (cycle) {
            Cycle.WEEK -> {
                MyChartDataV2(
                    UIState.Success, time1, time2, listSum,
                    listData.toImmutableList(), yAxis.toImmutableList(), yAxisItemStrMaxLength,
                    System.currentTimeMillis(),
                    _selectedTypeAndCycle.value.first.unit, type.desc, cycle, type, 1
                )
            }

            Cycle.MONTH -> {
                MyChartDataV2(
                    UIState.Success, time1, time2, listSum,
                    listData.toImmutableList(), yAxis.toImmutableList(), yAxisItemStrMaxLength,
                    System.currentTimeMillis(),
                    _selectedTypeAndCycle.value.first.unit, type.desc, cycle, type, 1
                )
            }

            Cycle.YEAR -> {
                MyChartDataV2(
                    UIState.Success, time1, time2, listSum,
                    listData.toImmutableList(), yAxis.toImmutableList(), yAxisItemStrMaxLength,
                    System.currentTimeMillis(),
                    _selectedTypeAndCycle.value.first.unit, type.desc, cycle, type, 1
                )
            }
        }
        return ui
    }

    /**
     * Changes only the cycle and keeps the stored type.
     */
    private fun selected(cycle: Cycle) {
        val s = _selectedTypeAndCycle.value
        _selectedTypeAndCycle.value = s.first to cycle

    }

    /**
     * Changes only the type and keeps the stored cycle.
     */
    private fun selected(type: Type) {
        val s = _selectedTypeAndCycle.value
        _selectedTypeAndCycle.value = type to s.second
    }

    private suspend fun loadData(intent: StatisticalContract.Intent.Load) {
        statisticalLog("loadData :${intent}")
        val queryParam = intent.param
        // The selection must be stored before the chart is built, since the builder reads its unit
        // from it.
        selected(queryParam.type)
        selected(queryParam.cycle)

        // Start time for the minimum duration applied on both success and failure.
        val start = System.currentTimeMillis()
        suspend fun processDelay() = delayByStartTime(start)
        try {
            effect(StatisticalContract.Effect.LoadV2(UIState.Processing()))
            val r = withContext(Dispatchers.IO) {
                defaultChatData(queryParam.cycle, queryParam.type, false)
            }

            processDelay()
            statisticalLog("loadData r:${r}")
            _myBarChartDataV2.value = r

            effect(StatisticalContract.Effect.LoadV2(UIState.Success))
        } catch (it: Throwable) {
            statisticalLog("loadData error:${it}")
            processDelay()

            // On failure the previous bars and labels stay; only the state becomes Fail.
            _myBarChartDataV2.value = _myBarChartDataV2.value.copy(
                uiState = UIState.Fail(it)
            )

            effect(StatisticalContract.Effect.LoadV2(UIState.Fail(it)))

        } finally {
            statisticalLog("loadData finally")
            // Idle follows Success or Fail, so the screen returns to its resting state.
            effect(StatisticalContract.Effect.LoadV2(UIState.Idle))
        }
    }

    /**
     * Waits out the rest of 500 ms from start; if 200 ms have passed it delays 300 ms, and after
     * 500 ms or more it returns at once.
     */
    private suspend fun delayByStartTime(start: Long) {
        val now = System.currentTimeMillis()
        val diff = now - start
        val totalMillis = 500L
        if (diff < totalMillis) {
            delay(totalMillis - diff)
        }
    }

    companion object {
        private const val EMPTY_YAXIS_LABEL_ = "   "

        private const val Y_AxisSize = 6

        /**
         * Six blank labels, matching the six-label axis built for real data.
         */
        private val emptyYAxis by lazy {
            listOf(EMPTY_YAXIS_LABEL_) + List(Y_AxisSize - 1) {
                EMPTY_YAXIS_LABEL_
            }
        }
    }
}
