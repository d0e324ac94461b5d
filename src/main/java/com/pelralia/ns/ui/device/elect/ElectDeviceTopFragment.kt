/*
 * Drives the top dashboard of an electric water heater: a temperature arc with current, min and
 * max labels, a wifi icon, a usage text, a row of level items and three state icons. `initialize`
 * first draws every widget in the PowerOff state and then wires the plus and minus buttons and the
 * arc. `initViewModel` collects seven view-model flows and redraws each widget with the `UiStatus`
 * that comes with the data. User edits change the arc and label locally and send `SetTemp`
 * intents. The arc's progress always holds temperature minus `tryGetMin()`, so every read and
 * write of it must apply that same offset.
 */
package com.pelralia.ns.ui.device.elect

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.ui.device.DevicePanelProduct02Activity
import com.pelralia.ns.ui.device.elect.mvx.ElectContract
import com.pelralia.ns.ui.device.elect.mvx.ElectHeatingViewModel
import com.pelralia.ns.ui.device.elect.mvx.checkModeExt
import com.pelralia.ns.ui.device.elect.vo.ElectError
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.UiStatus.OffLine
import com.pelralia.ns.ui.device.elect.vo.UiStatus.PowerOff
import com.pelralia.ns.ui.device.elect.vo.UiStatus.PowerOn
import com.pelralia.ns.wediget.ArcProgressBar
import com.pelralia.ns.wediget.LongTouchImageView
import com.pelralia.ns.wediget.click
import com.pelralia.ns.wediget.longTouch
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transform

/**
 * 电热水器仪表盘逻辑
 */
class ElectDeviceTopFragment(resId:Int = R.layout.fragment_device_elect_heating_top) : BaseFragment(resId) {


    /**
     * Scoped to the host activity, so this fragment reads the same flows and sends intents to the
     * same model as the activity's other screens.
     */
    private val viewModel by activityViewModels<ElectHeatingViewModel>()
    /**
     * Attached to the list once in `initRecyclerLevel`, then fed new item lists by
     * `refreshRecyclerLevel`.
     */
    private val levelAdapter = LevelAdapter()

    /**
     * `TEMP_MAX` and `TEMP_MIN` are the limits that `checkMaxAndMinValue2Str` enforces for the
     * buttons and the labels drawn by `defaultUi`. `TEMP_MIN` is also the fallback offset in
     * `tryGetMin`.
     */
    companion object{

        /**
         * 最高温度
         */
        const val TEMP_MAX = 75

        /**
         * -- 1 -- 热水器温度最低温度
         */
        const val TEMP_MIN = 30

        /**
         * -- 1 --  热水
         */
        private const val TEMP_POINT = 35
        /**
         * 校验范围值 范围内返回原值  大于判断越界 返回最大值
         */
        private fun Int.validateTemp(max: Int, min: Int): Int {
            // Clamps into the range min to max: with max 75 and min 30, 80 becomes 75, 20 becomes
            // 30 and 50 stays 50.
            return when {
                this > max -> max
                this < min -> min
                else -> this
            }
        }
        /**
         * 加载文本的颜色集合
         * 色级：text_h1>text_h2>text_h3
         *
         * @receiver 上下文
         * return 颜色集合
         */
        fun Context.loadTextColor() :Triple<Int,Int,Int>{
            // The triple keeps the order h1, h2, h3, so callers take colors by position, strongest
            // first.
            val color_h1 = resources.getColor(R.color.color_text_h1)
            val color_h2 = resources.getColor(R.color.color_text_h2)
            val color_h3 = resources.getColor(R.color.color_text_h3)
            return Triple(color_h1,color_h2,color_h3)
        }

        /**
         * 根据状态+色级加载对应颜色
         * 色级：text_h1>text_h2>text_h3
         *
         * @receiver 上下文
         * @param status 设备状态
         * return 对应的颜色
         */
        fun Context.loadTextColor(status: UiStatus) :Int{
            val color_h1 = resources.getColor(R.color.color_text_h1)
            val color_h2 = resources.getColor(R.color.color_text_h2)
            val color_h3 = resources.getColor(R.color.color_text_h3)
            // Used as an expression without `else`, so it must cover every `UiStatus`. PowerOn
            // takes the strongest color h1, PowerOff h2 and OffLine the faintest h3.
            val color = when(status){
                PowerOff -> color_h2
                OffLine -> color_h3
                PowerOn -> color_h1
            }
            return color
        }

    }

    private var _job : Job? = null

    /**
     * `defaultUi` must run before the listeners are wired. `device_quantity` is hidden last, after
     * `defaultUi` has already written its text.
     */
    override fun initialize() {
        super.initialize()
        defaultUi()
        initListener()
        view?.findViewById<View>(R.id.device_quantity)?.visibility = View.GONE
    }

    /**
     * 设置默认ui状态
     */
    private fun defaultUi(){
        // The list gets its adapter and spacing here, before any `yieldFlow` data can reach
        // `refreshRecyclerLevel`.
        initRecyclerLevel()
        refreshDeviceArc(PowerOff,0,false)
        refreshDeviceRssi(PowerOff,0)
        refreshDeviceTemp(PowerOff,0)
        refreshDeviceYield(PowerOff,0)
        refreshDeviceState0001(PowerOff,false)
        refreshDeviceState0002(PowerOff,false)
        refreshDeviceState0003(PowerOff,false)
        refreshDeviceLeftAndRightButton(PowerOff,false)
        // Labels read 75℃ and 30℃, and the arc maximum becomes 75 − 30 = 45.
        refreshDeviceMaxAndMin(PowerOff,TEMP_MAX, TEMP_MIN)
    }

    override fun initViewModel() {
        super.initViewModel()
        // Each collector skips null (no data yet). `flowWithLifecycle` pauses collection while the
        // fragment is below STARTED, and `lifecycleScope` cancels it on destroy.
        viewModel.rssiFlow.flowWithLifecycle(lifecycle).onEach { pair ->
            if(pair == null)return@onEach
            refreshDeviceRssi(pair.first,pair.second.toInt())
        }.launchIn(lifecycleScope)
        viewModel.yieldFlow.flowWithLifecycle(lifecycle).onEach { pair ->
            if(pair == null)return@onEach
            // The pair's second part holds the usage value and the level list. The same usage
            // value sets the text and decides which level items are lit.
            val yieldStatus = pair.second.first
            val levels = pair.second.second
            refreshDeviceYield(pair.first,yieldStatus)
            refreshRecyclerLevel(pair.first,yieldStatus,levels)
        }.launchIn(lifecycleScope)
        // Triple layout: status; then current, max and min temperatures; then whether the arc may
        // be dragged. The max and min are applied first, so the arc's maximum is set before its
        // progress is written. `tryGetMin` reads the min from this same flow's value.
        viewModel.curTempFlow.flowWithLifecycle(lifecycle).onEach { triple ->
            if(triple == null)return@onEach
            val curTemp = triple.second.first
            val status= triple.first
            refreshDeviceMaxAndMin(status,triple.second.second,triple.second.third)
            refreshDeviceArc(status,curTemp,triple.third)
            refreshDeviceTemp(status,curTemp)
        }.launchIn(lifecycleScope)

        viewModel.state0001Flow.flowWithLifecycle(lifecycle).onEach { pair ->
            if(pair == null)return@onEach
            refreshDeviceState0001(pair.first,pair.second)
        }.launchIn(lifecycleScope)
        viewModel.state0002Flow.flowWithLifecycle(lifecycle).onEach { pair ->
            if(pair == null)return@onEach
            refreshDeviceState0002(pair.first, pair.second)
        }.launchIn(lifecycleScope)
        viewModel.state0003Flow.flowWithLifecycle(lifecycle).onEach { pair ->
            if(pair == null)return@onEach
            refreshDeviceState0003(pair.first, pair.second)
        }.launchIn(lifecycleScope)
        viewModel.leftAndRightFlow.flowWithLifecycle(lifecycle).onEach { pair ->
            if(pair == null)return@onEach
            refreshDeviceLeftAndRightButton(pair.first, pair.second)
        }.launchIn(lifecycleScope)
    }

    /**
     * 校验模式的操作条件
     * true - 不可操作 false - 可以操作
     */
    private fun checkModeHasThrowable()  : Boolean{
        // The checks run in order (offline, device error, mode fault). The first one that fails
        // shows its toast and returns true, so the user sees at most one message per attempt.
        val curTempTriple = viewModel.curTempFlow.value
        val status = curTempTriple?.first
        if(status == OffLine){
            toast("设备离线")
            return true
        }
        val errorPair = viewModel.errorFlow.value
        val error = errorPair?.second
        if(error is ElectError.On){
            toast(getString(R.string.toast_device_error_no_op))
            return true
        }
        val device = viewModel.deviceFlow.value
        // `checkModeExt` runs only when a device value exists. Any non-null result blocks the
        // action, and its message (or an empty string) is shown.
        val fault = if(device != null) device.checkModeExt() else null
        if(fault != null){
            toast(fault.message.orEmpty())
            return true
        }
        return false
    }

    /**
     * 处理基本操作事件
     */
    private fun initListener(){
        // Looked up once and captured by the lambdas below, which dereference it with `!!`.
        val deviceArc = view?.findViewById<ArcProgressBar>(R.id.device_arc)
        view?.findViewById<LongTouchImageView>(R.id.device_plus)?.let {
            it.click()
                .transform<Boolean,Unit> {
                    val temp_min = tryGetMin()
                    // Current temperature is progress plus min. Example: min 30 and progress 20
                    // give last 50 and cur 51, which passes the check, so the label shows 51, the
                    // arc moves to 21 and `SetTemp(51)` is sent.
                    val last = deviceArc!!.progress.toInt() + temp_min
                    val cur = last + 1
                    // The bounds checked here are the fixed constants 30 and 75, not the max and
                    // min carried by `curTempFlow`.
                    val msg = checkMaxAndMinValue2Str(cur)
                    if(msg != null) {
                        toast(msg)
                    } else{
                        LogUtil.i("last =$last ,cur = $cur", "_elect_")
                        refreshDeviceTemp(null, cur)
                        refreshDeviceArc(null,cur,deviceArc.canDrag)
                        sendTemp(cur)
                    }
                    // One `Unit` is emitted per click, whether the step was accepted or rejected.
                    emit(Unit)
                }.launchIn(lifecycleScope)
            // Each long-touch emission moves the label and arc by one degree. Unlike the click
            // path, this path never calls `sendTemp`.
            it.longTouch().transform<Unit,Unit> {
                val temp_min = tryGetMin()
                val cur = deviceArc!!.progress.toInt() + temp_min + 1
                val msg = checkMaxAndMinValue2Str(cur)
                if(msg!=null){
                    toast(msg)
                }else{
                    refreshDeviceTemp(null,cur)
                    refreshDeviceArc(null,cur,deviceArc.canDrag)
                }
                emit(Unit)
            }.launchIn(lifecycleScope)
            // Returning true lets the long touch begin, so it starts only when
            // `checkModeHasThrowable` finds nothing blocking.
            it.onPreLongTouchListener = {
                LogUtil.i("v.onPreLongTouchListener -----","cccccc")
                !checkModeHasThrowable()
            }
        }

        view?.findViewById<LongTouchImageView>(R.id.device_minus)?.let {
            it.click().transform<Boolean,Unit> {
                val temp_min = tryGetMin()
                val last = deviceArc!!.progress.toInt() + temp_min
                // Example: min 30 and progress 0 give last 30 and cur 29, so the toast "已达到最低温度"
                // appears and nothing is sent.
                val cur = last - 1
                val msg = checkMaxAndMinValue2Str(cur)
                if(msg != null) {
                    toast(msg)
                } else{
                    LogUtil.i("last =$last ,cur = $cur", "_elect_")
                    refreshDeviceTemp(null, cur)
                    refreshDeviceArc(null,cur,deviceArc.canDrag)
                    sendTemp(cur)
                }
                emit(Unit)
            }.launchIn(lifecycleScope)

            // Same as the plus long touch, one degree lower per emission, with no intent sent.
            it.longTouch().transform<Unit,Unit> {
                val temp_min = tryGetMin()
                val cur = deviceArc!!.progress.toInt() + temp_min - 1
                val msg = checkMaxAndMinValue2Str(cur)
                if(msg!=null){
                    toast(msg)
                }else{
                    refreshDeviceTemp(null,cur)
                    refreshDeviceArc(null,cur,deviceArc.canDrag)
                }
                emit(Unit)
            }.launchIn(lifecycleScope)

            it.onPreLongTouchListener = {
                !checkModeHasThrowable()
            }
        }

        deviceArc?.let {
            // The callback's value is the arc progress. The label shows progress plus min live
            // while dragging, and nothing is sent until release.
            it.onProgressChanged = { maxValue ->
                val temp_min = tryGetMin()
                refreshDeviceTemp(null,maxValue.toInt() + temp_min)
            }

            // Receives the final progress as an Int and sends the absolute temperature, for
            // example 25 + 30 = 55.
            it.onActionEndListener = { temp ->
                val temp_min = tryGetMin()
                sendTemp(temp + temp_min)
            }

            // A drag begins only when no offline, error or mode condition blocks it.
            it.onActionStartListener = {
                !checkModeHasThrowable()
            }
        }

    }
    /**
     *  @desc  尝试获取当前的min值 它可能为空为负数
     *  @return min值，为空或不大于0时返回30
     */
    private fun tryGetMin() : Int{
        // Reads the third element (min) of the current temperature triple. A missing or
        // non-positive min falls back to TEMP_MIN (30), so the progress offset
        // always stays positive.
        val min = viewModel.curTempFlow.value?.second?.third ?: 0
        LogUtil.i("min = $min","_elect_")
        if(min <= 0) return TEMP_MIN
        return min
    }
    /**
     * 修改wifi rssi的值
     */
    private fun refreshDeviceRssi(status: UiStatus, value : Int){
        // Off and offline both show the plain wifi icon. When powered on, the activity's
        // `refreshRssi` maps the signal value to a drawable id.
        view?.findViewById<ImageView>(R.id.device_wifi)?.let {
            val resId = when(status){
                PowerOff -> R.drawable.icon_wifi
                OffLine -> R.drawable.icon_wifi
                PowerOn -> {
                    DevicePanelProduct02Activity.refreshRssi(value)
                }
            }
            it.setImageResource(resId)
        }
    }



    /**
     * 根据uistatus刷新Max和Min、顺带修改环形进度条的max值
     */
    private fun refreshDeviceMaxAndMin(status: UiStatus, max: Int, min: Int) {
        // One status color applies to both labels. The arc maximum becomes the span, so max 75 and
        // min 30 give 45, mapping progress 0..45 onto 30..75℃.
        val textColor = requireContext().loadTextColor(status)
        //最小值
        view?.findViewById<TextView>(R.id.device_temp_min)?.let {
            it.setTextColor(textColor)
            it.text = "${min}℃"
        }
        //最大值
        view?.findViewById<TextView>(R.id.device_temp_max)?.let {
            it.setTextColor(textColor)
            it.text = "${max}℃"
        }
        view?.findViewById<ArcProgressBar>(R.id.device_arc)?.let {
            it.setMax((max - min).toFloat())
        }

    }
    /**
     * 根据状态+是否可以点击 + 刷新左右加减按钮的图标
     */
    private fun refreshDeviceLeftAndRightButton(status: UiStatus, clickable : Boolean) {
        // The icons depend only on status. Touch is enabled only when the device is powered on and
        // the flow says the buttons are clickable.
        view?.findViewById<LongTouchImageView>(R.id.device_plus)?.let {
            val resId = when(status){
                PowerOff -> R.drawable.button_plus_dis
                OffLine -> R.drawable.button_plus_dis
                PowerOn -> R.drawable.button_plus_nor
            }
            it.setImageResource(resId)
            it.setCanTouch(status == PowerOn && clickable)
        }
        view?.findViewById<LongTouchImageView>(R.id.device_minus)?.let {
            val resId = when(status){
                PowerOff -> R.drawable.button_minus_dis
                OffLine -> R.drawable.button_minus_dis
                PowerOn -> R.drawable.button_minus_nor
            }
            it.setImageResource(resId)
            it.setCanTouch(status == PowerOn && clickable)
        }
    }

    /**
     * 修改当前用量的显示
     */
    private fun refreshDeviceYield(status: UiStatus?, value : Int){
        view?.findViewById<TextView>(R.id.device_quantity)?.let {
            // A null status keeps the current color and updates only the text.
            if(status !=null){
                it.setTextColor(requireContext().loadTextColor(status))
            }
            val str = getString(R.string.device_current_quantity)
            // The value counts tenths: 123 is shown as 12.3 through the format string
            // `device_current_quantity`.
            val fl = value/10f
            val format = String.format(str, fl)
            it.text = format
        }
    }

    /**
     * 初始化副操作区
     */
    private fun initRecyclerLevel(){
        view?.findViewById<RecyclerView>(R.id.recycler_level)?.let {
            it.adapter  = levelAdapter
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL,false)
            // Each item gets the same offset on both sides, so adjacent items sit two offsets
            // apart.
            it.addItemDecoration(object : RecyclerView.ItemDecoration(){
                val offset = resources.getDimension(R.dimen.elect_level_offset).toInt()
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.left = offset
                    outRect.right = offset
                }
            })
        }
    }

    /**
     * 刷新副操作图所在RecyclerView的显示状态
     * @param value 当前用量等级
     * @param levels 副操作图列表数据源
     */
    private fun refreshRecyclerLevel(status: UiStatus?,value: Int , levels: List<LevelItem>){
        view?.findViewById<RecyclerView>(R.id.recycler_level)?.let {
            // An empty list hides the strip entirely.
            it.visibility = if(levels.isEmpty()) View.GONE else View.VISIBLE
            // Off or offline shows the items exactly as received. Powered on re-lights them by id,
            // and a null status leaves the adapter untouched.
            if(status == OffLine || status == PowerOff){
                levelAdapter.setData(levels)
            }else if(status == PowerOn){
                // An item is lit when its id is below the usage level. With value 3, ids 0, 1 and
                // 2 light up and id 3 does not. `copy` builds new items rather than changing the
                // received ones.
                val levels = levels.map {
                    it.copy(on = it.id < value)
                }
                levelAdapter.setData(levels)
            }
        }
    }


    /**
     * #1 刷新当前温度文字的显示  用于手指操作进度实时显示
     *
     * @param status 由viewmodel传入不为空 否则为空
     * @param temp 需要设置的温度
     */
    fun refreshDeviceTemp(status: UiStatus?, temp : Int){
        // Button and drag edits pass null, which changes only the digits and keeps the color last
        // set by view-model data.
        view?.findViewById<TextView>(R.id.device_temp_unit)?.let {
            if(status != null)it.setTextColor(requireContext().loadTextColor(status))
        }

        view?.findViewById<TextView>(R.id.device_temp)?.let {
            if(status != null) it.setTextColor(requireContext().loadTextColor(status))
            it.text = temp.toString()
        }
    }

    /**
     * A null status leaves `canDrag` and the color untouched. Progress is always temperature minus
     * the current min: 51 with min 30 becomes 21, passed with the flag set to true.
     */
    private fun refreshDeviceArc(status: UiStatus?, temp : Int , clickable : Boolean){
        view?.findViewById<ArcProgressBar>(R.id.device_arc)?.let {
            when(status){
                PowerOff ->{
                    it.canDrag = false
                    it.setProgressColor(resources.getColor(R.color.color_text_h2))
                }
                OffLine ->{
                    it.canDrag = false
                    it.setProgressColor(resources.getColor(R.color.color_text_h3))
                }
                PowerOn ->{
                    it.canDrag = clickable
                    it.setProgressColor(resources.getColor(R.color.color_red_app_80))
                }
                null -> {}
            }
            it.setProgress((temp - tryGetMin()).toFloat(),true)
        }
    }

    /**
     * The state icon is lit only when the device is powered on and the flag is set. Off or offline
     * always shows the dimmed icon. The two methods below follow the same rule.
     */
    private fun refreshDeviceState0001(status: UiStatus,isOn: Boolean) {
        view?.findViewById<ImageView>(R.id.device_state_n0001)?.let {
            val resId : Int = when(status){
                PowerOn -> if(isOn) R.drawable.electric_heating_nor else R.drawable.electric_heating_dis
                PowerOff ,OffLine-> R.drawable.electric_heating_dis
            }
            it.setImageResource(resId)
        }
    }

    private fun refreshDeviceState0002(status: UiStatus, isOn: Boolean) {
        view?.findViewById<ImageView>(R.id.device_state_n0002)?.let {
            val resId : Int = when(status){
                PowerOn -> if(isOn) R.drawable.electric_energy_conservation_nor else R.drawable.electric_energy_conservation_dis
                PowerOff ,OffLine-> R.drawable.electric_energy_conservation_dis
            }
            it.setImageResource(resId)
        }
    }

    private fun refreshDeviceState0003(status: UiStatus, isOn: Boolean) {
        view?.findViewById<ImageView>(R.id.device_state_n0003)?.let {
            val resId : Int = when(status){
                PowerOn -> if(isOn) R.drawable.electric_appointment_nor else R.drawable.electric_appointment_dis
                PowerOff ,OffLine-> R.drawable.electric_appointment_dis
            }
            it.setImageResource(resId)
        }
    }

    fun sendTemp(temp: Int) {
        // Sends the absolute temperature. Range checking is left to callers: buttons check before
        // sending, while the arc release sends whatever progress plus min gives.
        viewModel.sendIntent(ElectContract.Intent.SetTemp(temp))
    }

    /**
     * Returns a toast message for values outside 30..75, and null for values inside that range,
     * both ends included.
     */
    fun checkMaxAndMinValue2Str(temp: Int) : String?{
        return when {
            temp < TEMP_MIN -> "已达到最低温度"
            temp > TEMP_MAX -> "已达到最高温度"
            else -> null
        }
    }


}
