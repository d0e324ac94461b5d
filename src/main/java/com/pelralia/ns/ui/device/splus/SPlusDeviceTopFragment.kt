/*
 * Drives the top panel of a heating-device screen by collecting the activity-scoped
 * SPlusHeatingViewModel flows and repainting the temperature text, arc bar, signal icon, yield
 * text, three state icons and plus/minus buttons for each UiStatus. User input comes from the
 * plus/minus buttons (tap and long touch) and from dragging the arc. Taps and drag release send a
 * SetTemp intent through sendTemp, while long-touch steps only repaint locally. The arc stores
 * progress as an offset from the current minimum temperature, so every reader adds tryGetMin() and
 * every writer subtracts it. defaultUi paints a powered-off placeholder state before any flow
 * emits.
 */
package com.pelralia.ns.ui.device.splus

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.module.mqtt.tsl.splus.TemperateChecker
import com.pelralia.ns.ui.device.DevicePanelProduct02Activity
import com.pelralia.ns.ui.device.elect.LevelAdapter
import com.pelralia.ns.ui.device.elect.LevelItem
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.splus.mvx.SPlusContract
import com.pelralia.ns.ui.device.splus.mvx.SPlusHeatingViewModel
import com.pelralia.ns.ui.device.splus.vo.SPlusElectError
import com.pelralia.ns.wediget.ArcProgressBar
import com.pelralia.ns.wediget.LongTouchImageView
import com.pelralia.ns.wediget.click
import com.pelralia.ns.wediget.longTouch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The layout can be swapped through the primary constructor; without an argument the splus heating
 * top layout is inflated by BaseFragment.
 */
class SPlusDeviceTopFragment(@LayoutRes resId: Int = R.layout.fragment_device_splus_heating_top) :
    BaseFragment(resId) {

    companion object {
        const val TEMP_MAX = 48
        const val TEMP_MIN = 32
        /**
         * Fixed temperature range in ℃. sendTemp clamps every outgoing value to 32..48, and
         * checkMaxAndMinValue2Str uses the same bounds.
         */
        private const val TEMP_POINT = 35

        /**
         * Returns the h1, h2 and h3 text colors in that order, read with Resources.getColor
         * without a theme.
         */
        fun loadTextColor(
            context: Context
        ): Triple<Int, Int, Int> {
            val h1Color = context.resources.getColor(R.color.color_text_h1)
            val h2Color = context.resources.getColor(R.color.color_text_h2)
            val h3Color = context.resources.getColor(R.color.color_text_h3)
            return Triple(h1Color, h2Color, h3Color)
        }

        /**
         * Maps a status to a text color: PowerOn keeps h1, PowerOff gives h2 and OffLine gives h3.
         * All three colors are read on every call even though only one is returned.
         */
        fun loadTextColor(context: Context, status: UiStatus): Int {
            var color = context.resources.getColor(R.color.color_text_h1)
            val h2Color = context.resources.getColor(R.color.color_text_h2)
            val h3Color = context.resources.getColor(R.color.color_text_h3)
            when (status) {
                UiStatus.PowerOff -> color = h2Color
                UiStatus.OffLine -> color = h3Color
                UiStatus.PowerOn -> color = color
            }
            return color
        }

        /**
         * Clamps the receiver into min..max by checking max first; with 48/32, 50 becomes 48, 20
         * becomes 32 and 40 is returned unchanged.
         */
        private fun Int.validateTemp(max: Int, min: Int): Int {
            var result = this
            if (result > max) {
                result = max
            } else if (result < min) {
                result = min
            }
            return result
        }
    }

    /**
     * Shared with the host activity through activityViewModels, so this fragment reads the same
     * flow values, including errorFlow, that other fragments of the activity see.
     */
    private val viewModel: SPlusHeatingViewModel by activityViewModels()

    /**
     * Runs the primary constructor with the default layout first, then stores the given string in
     * abc.
     */
    constructor(test: String) : this() {
        abc = test
    }

    private val levelAdapter = LevelAdapter()


    private var abc = ""

    /**
     * When the fragment manager recreates this class it calls the String constructor, so the value
     * passed to the factory is restored. Any other class name falls through to the default
     * FragmentFactory behaviour.
     */
    class SPlusDeviceTopFragmentFactory(private val test: String) : FragmentFactory() {
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
            val fragmentClass = loadFragmentClass(classLoader, className)
            if (fragmentClass == SPlusDeviceTopFragment::class.java) {
                return SPlusDeviceTopFragment(test)
            }
            return super.instantiate(classLoader, className)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        // Each flow is collected in lifecycleScope only while the lifecycle is at least STARTED.
        // Null emissions return early, so the last painted state stays on screen.
        viewModel.rssiFlow.flowWithLifecycle(lifecycle)
            .onEach { intPairResultUi ->
                intPairResultUi ?: return@onEach
                refreshDeviceRssi(
                    intPairResultUi.first,
                    intPairResultUi.second
                )
            }.launchIn(lifecycleScope)

        // The yield value is nested: only the first element of the inner pair is passed on as the
        // number to show.
        viewModel.yieldFlow.flowWithLifecycle(lifecycle)
            .onEach { first ->
                first ?: return@onEach
                refreshDeviceYield(first.first, first.second.first)
            }.launchIn(lifecycleScope)


        // The triple holds the status, an inner triple of (current temp, max, min) and the
        // drag/click flag. The range is refreshed before the arc so the arc max matches the new
        // span before its progress is set.
        viewModel.curTempFlow.flowWithLifecycle(lifecycle)
            .onEach {
                it ?: return@onEach

                //刷新进度条的最大和最小值
                refreshDeviceMaxAndMin(it.first, it.second.second, it.second.third)
                //刷新进度条
                refreshDeviceArc(it.first, it.second.first, it.third)
                // The text shows the absolute temperature, while the arc call above converts it
                // into an offset from the minimum.
                refreshDeviceTemp(it.first, it.second.first)
            }.launchIn(lifecycleScope)

        viewModel.state0001Flow.flowWithLifecycle(lifecycle)
            .onEach {
                it ?: return@onEach
                refreshDeviceState0001(it.first, it.second)
            }.launchIn(lifecycleScope)

        viewModel.state0002Flow.flowWithLifecycle(lifecycle)
            .onEach {
                it ?: return@onEach
                refreshDeviceState0002(it.first, it.second)
            }.launchIn(lifecycleScope)

        viewModel.state0003Flow.flowWithLifecycle(lifecycle)
            .onEach {
                it ?: return@onEach
                refreshDeviceState0003(it.first, it.second)
            }.launchIn(lifecycleScope)


        viewModel.leftAndRightFlow.flowWithLifecycle(lifecycle)
            .onEach {
                it ?: return@onEach
                refreshDeviceLeftAndRightButton(it.first, it.second)
            }.launchIn(lifecycleScope)
    }

    /**
     * defaultUi must run before initListener, because both look views up through view, which has
     * to exist by then.
     */
    override fun initialize() {
        super.initialize()
        defaultUi()
        initListener()
        view?.findViewById<View>(R.id.device_quantity)?.visibility = View.VISIBLE
    }

    /**
     * Paints every part in the PowerOff style with zero values and the fixed 32..48 range, giving
     * the arc a max of 16 until real data arrives.
     */
    private fun defaultUi() {
        initRecyclerLevel()
        val ui = UiStatus.PowerOff
        refreshDeviceArc(ui, 0, false)
        refreshDeviceRssi(ui, 0)
        refreshDeviceTemp(ui, 0)
        refreshDeviceYield(ui, 0)

        refreshDeviceState0001(ui, false)
        refreshDeviceState0002(ui, false)
        refreshDeviceState0003(ui, false)

        refreshDeviceLeftAndRightButton(ui, false)
        refreshDeviceMaxAndMin(ui, TEMP_MAX, TEMP_MIN)
    }


    /**
     * Returns true and shows a toast when the last curTemp status is OffLine or errorFlow holds
     * SPlusElectError.On. Offline is checked first, so only one toast appears. Null flow values
     * count as neither offline nor error.
     */
    private fun checkModeHasThrowable(): Boolean {
        val error = viewModel.errorFlow.value?.second
        val isOffline = viewModel.curTempFlow.value?.let {
            it.first == UiStatus.OffLine
        }
        if (isOffline == true) {
            toast("设备离线")
            return true
        }
        if (error is SPlusElectError.On) {
            toast(getString(R.string.toast_device_error_no_op))
            return true
        }
        return false
    }

    @SuppressLint("CheckResult")
    private fun initListener() {
        // Without a view no listener is attached.
        val root = view ?: return
        val bar = root.findViewById<ArcProgressBar>(R.id.device_arc)
        val vPlus = root.findViewById<LongTouchImageView>(R.id.device_plus)
        vPlus?.run {
            click().onEach {
                val min = tryGetMin()
                // The shown temperature is arc progress plus the minimum; with min 32 and progress
                // 10, last is 42 and cur is 43. A cur of 49 only shows the maximum-reached toast
                // and sends nothing.
                var last = bar!!.progress.toInt() + min
                var cur = last + 1

                val msg = cur.checkMaxAndMinValue2Str(true)
                if (msg != null) {
                    toast(msg)
                } else {
                    LogUtil.i("last =$last ,cur = $cur", "_elect_")
                    // The result of the checker, called with the upward flag, replaces cur before
                    // it is sent.
                    cur = TemperateChecker.splusTemperateChecker.check(cur, true)
                    sendTemp(cur)
                }

            }.launchIn(lifecycleScope)

            // Long-touch repeats only repaint the text and arc and send no intent. Each repeat
            // reads the progress that the previous repeat just wrote, so the value climbs by one
            // per event.
            longTouch().onEach {
                val min = tryGetMin()
                val last = bar!!.progress.toInt() + min
                val cur = (last + 1)
                val msg = cur.checkMaxAndMinValue2Str(true)
                if (msg != null) {
                    toast(msg)
                } else {
                    refreshDeviceTemp(null, cur)
                    refreshDeviceArc(null, cur, bar!!.canDrag)
                }

            }.launchIn(lifecycleScope)

            // Returns the negation of checkModeHasThrowable, so an offline or error state yields
            // false and shows its toast.
            onPreLongTouchListener = {
                LogUtil.i("v.onPreLongTouchListener -----", "cccccc")
                !checkModeHasThrowable()
            }
        }

        val vMinus = root.findViewById<LongTouchImageView>(R.id.device_minus)
        vMinus?.run {
            click().onEach {
                val min = tryGetMin()
                val last = bar!!.progress.toInt() + min
                // With min 32 and progress 0, cur is 31, so the lowest-temperature toast is shown
                // instead of sending.
                val cur = last - 1

                val msg = cur.checkMaxAndMinValue2Str(false)
                if (msg != null) {
                    toast(msg)
                } else {
                    LogUtil.i("last =$last ,cur = $cur", "_elect_")
                    // Called with the downward flag, mirroring the plus button.
                    val newTemp = TemperateChecker.splusTemperateChecker.check(cur, false)
                    sendTemp(newTemp)
                }

            }.launchIn(lifecycleScope)

            // Mirrors the plus long touch downward: local repaint only, one step per event.
            longTouch().onEach {
                val min = tryGetMin()
                val last = bar!!.progress.toInt() + min
                val cur = (last - 1)
                val msg = cur.checkMaxAndMinValue2Str(false)
                if (msg != null) {
                    toast(msg)
                } else {
                    refreshDeviceTemp(null, cur)
                    refreshDeviceArc(null, cur, bar!!.canDrag)
                }
            }.launchIn(lifecycleScope)

            onPreLongTouchListener = {
                !checkModeHasThrowable()
            }
        }
        bar?.run {
            // While dragging, only the number text follows the bar, as minimum plus progress;
            // nothing is sent until release.
            onProgressChanged = {
                val min = tryGetMin()
                val temp = it.toInt()
                refreshDeviceTemp(null, min.plus(temp), "onProgressChanged")
            }

            // On release, progress plus minimum goes through the checker with its default
            // arguments. The result repaints the text and arc, snapping the bar to it, and is then
            // sent. For example, progress 6 with min 32 gives 38 before the checker.
            onActionEndListener = {
                val min = tryGetMin()
                val temp = TemperateChecker.splusTemperateChecker.check(it.plus(min))
                LogUtil.i(
                    "松开 : ${it}+$min dest=$temp",
                    "_pb_"
                )
                refreshDeviceTemp(null, temp)
                refreshDeviceArc(null, temp, canDrag)
                sendTemp(temp)
            }

            // A drag only starts when neither the offline nor the error check fires.
            onActionStartListener = {
                !checkModeHasThrowable()
            }
        }
    }

    /**
     * Reads the minimum from the third element of curTempFlow's inner triple. A null, zero or
     * negative value falls back to TEMP_MIN, so -5 becomes 32 and 30 stays 30.
     */
    internal fun tryGetMin(): Int {
        var min = viewModel.curTempFlow.value?.second?.third ?: 0
        LogUtil.i("min = $min", "_elect_")
        min = if (min <= 0) TEMP_MIN else min
        return min
    }

    private fun refreshDeviceRssi(status: UiStatus, rssi: Int) {
        LogUtil.i("rssi:$rssi status:$status", "refreshDeviceRssi")
        val root = view ?: return
        val vRssi: ImageView = root.findViewById(R.id.device_wifi) ?: return
        // Offline and powered-off states share the plain wifi icon. When powered on, the drawable
        // id comes from DevicePanelProduct02Activity.refreshRssi.
        val imgRssi = when (status) {
            UiStatus.PowerOff -> {
                R.drawable.icon_wifi
            }
            UiStatus.OffLine -> {
                R.drawable.icon_wifi
            }
            UiStatus.PowerOn -> {
                //刷新设备工作信号强度
                DevicePanelProduct02Activity.refreshRssi(rssi)
            }
        }
        vRssi?.setImageResource(imgRssi)
    }

    /**
     * The color is resolved before the view check, so requireContext is reached even when the view
     * is gone.
     */
    private fun refreshDeviceMaxAndMin(status: UiStatus, max: Int, min: Int) {
        val ct = loadTextColor(
            requireContext(),
            status
        )
        val root = view ?: return

        val vMin = root.findViewById<TextView?>(R.id.device_temp_min)
        vMin?.run {
            setTextColor(ct)
            text = "${min}℃"
        }
        val vMax = root.findViewById<TextView?>(R.id.device_temp_max)
        vMax?.run {
            setTextColor(ct)
            text = "${max}℃"
        }
        val vArc = root.findViewById<ArcProgressBar?>(R.id.device_arc)
        vArc?.run {
            // The arc spans only the difference between the limits, e.g. 48 - 32 = 16, which is
            // why progress is always stored relative to the minimum.
            setMax((max - min).toFloat())
        }
    }

    /**
     * Both buttons show the disabled drawable unless the status is PowerOn, and accept touches
     * only when the status is PowerOn and clickAble is true.
     */
    private fun refreshDeviceLeftAndRightButton(status: UiStatus, clickAble: Boolean) {
        val root = view ?: return
        val vPlus = root.findViewById<LongTouchImageView>(R.id.device_plus)
        vPlus?.run {
            val imgPlus = when (status) {
                UiStatus.PowerOff -> {
                    R.drawable.button_plus_dis
                }
                UiStatus.OffLine -> {
                    R.drawable.button_plus_dis
                }
                UiStatus.PowerOn -> {
                    R.drawable.button_plus_nor
                }
            }
            setImageResource(imgPlus)
            val cTouch = status == UiStatus.PowerOn
            setCanTouch(cTouch && clickAble)
        }
        val vMinus = root.findViewById<LongTouchImageView>(R.id.device_minus)
        vMinus?.run {
            val imgMinus = when (status) {
                UiStatus.PowerOff -> {
                    R.drawable.button_minus_dis
                }
                UiStatus.OffLine -> {
                    R.drawable.button_minus_dis

                }
                UiStatus.PowerOn -> {
                    R.drawable.button_minus_nor
                }
            }
            setImageResource(imgMinus)
            val cTouch = status == UiStatus.PowerOn

            setCanTouch(cTouch && clickAble)
        }
    }

    /**
     * A null status keeps the current text color. The value is in tenths, so 125 is formatted as
     * 12.5 by the quantity string.
     */
    private fun refreshDeviceYield(status: UiStatus?, value: Int) {
        (view ?: return).findViewById<TextView>(R.id.device_quantity)?.apply {
            status?.let {
                setTextColor(loadTextColor(requireContext(), it))
            }

            val format = String.format(getString(R.string.device_current_quantity_per_min), value / 10f)
            text = format
        }
    }

    /**
     * A horizontal list whose decoration puts the same offset on both sides of every item, so
     * neighbours end up two offsets apart.
     */
    private fun initRecyclerLevel() {
        view?.findViewById<RecyclerView>(R.id.recycler_level)?.apply {
            adapter = levelAdapter
            layoutManager = LinearLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL,
                false
            )
            val p = resources.getDimension(R.dimen.elect_level_offset).toInt()
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                val offset = p
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.left = offset
                    outRect.right = offset
                }
            })
        }
    }

    /**
     * The list is hidden when empty. When powered on, items whose id is below value are marked on,
     * so value 3 with ids 0..4 lights ids 0, 1 and 2. Offline and powered-off states pass the list
     * through unchanged.
     */
    private fun refreshRecyclerLevel(status: UiStatus, value: Int, list: List<LevelItem>) {
        val recycler =
            view?.findViewById<RecyclerView>(R.id.recycler_level) ?: return

        if (list.isEmpty()) {
            recycler.visibility = View.GONE
        } else {
            recycler.visibility = View.VISIBLE
        }

        if (status == UiStatus.OffLine ||
            status == UiStatus.PowerOff
        ) {
            levelAdapter.setData(list)
        } else if (status == UiStatus.PowerOn) {
            val newList = list.map {
                it.copy(on = it.id < value)
            }
            levelAdapter.setData(newList)
        }
    }

    /**
     * A null status updates only the number and keeps both colors. The tag is used only in the log
     * line.
     */
    private fun refreshDeviceTemp(status: UiStatus?, progress: Int, tag: String = "") {
        LogUtil.i("refreshDeviceTemp :$progress from@$tag", "_pb_")
        val root = view ?: return

        val tv = root.findViewById<TextView?>(R.id.device_temp_unit)
        tv?.run {
            status?.let {
                val ct = loadTextColor(requireContext(), status)
                setTextColor(ct)
            }
        }

        val tUnit = root.findViewById<TextView?>(R.id.device_temp)
        tUnit?.run {
            status?.let {
                val ct = loadTextColor(
                    requireContext(),
                    status
                )
                setTextColor(ct)
            }
            text = progress.toString()
        }


    }

    /**
     * A null status moves the progress only and leaves the drag flag and color untouched, which is
     * how the long-touch and release paths call it. Otherwise canDrag is true only for PowerOn
     * with clickAble.
     */
    internal fun refreshDeviceArc(
        status: UiStatus?,
        progress: Int,
        clickAble: Boolean
    ) {
        val root = view ?: return
        val vArc = root.findViewById<ArcProgressBar>(R.id.device_arc) ?: return

        vArc.run {
            // The stored value is relative to the minimum, so 40 with min 32 becomes 8. The second
            // argument is passed as true on every call here.
            setProgress(progress.toFloat() - tryGetMin(), true)
            when (status) {
                UiStatus.PowerOff -> {
                    canDrag = false
                    setProgressColor(resources.getColor(R.color.color_text_h2))
                }
                UiStatus.OffLine -> {
                    canDrag = false
                    setProgressColor(resources.getColor(R.color.color_text_h3))
                }
                UiStatus.PowerOn -> {
                    canDrag = clickAble
                    setProgressColor(resources.getColor(R.color.color_red_app_80))
                }
                null -> {}
            }
        }
    }

    /**
     * The icon shows its nor variant only when the status is PowerOn and open is true; every other
     * combination uses the dis variant.
     */
    private fun refreshDeviceState0001(
        status: UiStatus,
        open: Boolean
    ) {
        val root = view ?: return
        val vN0001 = root.findViewById<ImageView>(R.id.device_state_n0001)
        val img = when (status) {
            UiStatus.PowerOff -> {
                R.drawable.ic_splus_constant_temperature_dis_v2
            }
            UiStatus.OffLine -> {
                R.drawable.ic_splus_constant_temperature_dis_v2
            }
            UiStatus.PowerOn -> {
                if (open) {
                    R.drawable.ic_splus_constant_temperature_nor_v2
                } else {
                    R.drawable.ic_splus_constant_temperature_dis_v2
                }
            }
        }
        vN0001.setImageResource(img)
    }

    /**
     * Uses ic_splus_peace_dis only when the status is PowerOn and open is true, otherwise
     * ic_splus_peace_dis_2.
     */
    private fun refreshDeviceState0002(
        status: UiStatus,
        open: Boolean
    ) {
        val root = view ?: return
        val vN0002 = root.findViewById<ImageView>(R.id.device_state_n0002)
        val img = when (status) {
            UiStatus.PowerOff -> {
                R.drawable.ic_splus_peace_dis_2
            }
            UiStatus.OffLine -> {
                R.drawable.ic_splus_peace_dis_2
            }
            UiStatus.PowerOn -> {
                if (open) {
                    R.drawable.ic_splus_peace_dis
                } else {
                    R.drawable.ic_splus_peace_dis_2
                }
            }
        }
        vN0002.setImageResource(img)

    }

    /**
     * Uses heating_nor only when the status is PowerOn and open is true, otherwise heating_dis.
     */
    private fun refreshDeviceState0003(
        status: UiStatus,
        open: Boolean
    ) {
        val root = view ?: return
        val vN0003 = root.findViewById<ImageView>(R.id.device_state_n0003)
        val img = when (status) {
            UiStatus.PowerOff -> {
                R.drawable.heating_dis
            }
            UiStatus.OffLine -> {
                R.drawable.heating_dis
            }
            UiStatus.PowerOn -> {
                if (open) {
                    R.drawable.heating_nor
                } else {
                    R.drawable.heating_dis
                }
            }
        }
        vN0003.setImageResource(img)
    }

    /**
     * Even values that passed checkMaxAndMinValue2Str are clamped here after the checker step, so
     * 50 would go out as 48 and 30 as 32 inside the SetTemp intent.
     */
    internal fun sendTemp(temp: Int) {
        val validateTemp = temp.validateTemp(TEMP_MAX, TEMP_MIN)
        viewModel.sendIntent(
            SPlusContract.Intent.SetTemp(validateTemp)
        )
    }


    /**
     * Only the bound in the direction of travel is tested: 49 with plus true returns the maximum
     * message, while 49 with plus false returns null. Null means the step may proceed.
     */
    internal fun Int.checkMaxAndMinValue2Str(plus: Boolean): String? {
        return if (!plus && this < TEMP_MIN) {
            "已达到最低温度"
        } else if (plus && this > TEMP_MAX) {
            "已达到最高温度"
        } else {
            null
        }
    }
}
