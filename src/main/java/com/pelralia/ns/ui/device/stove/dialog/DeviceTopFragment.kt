/*
 * Draws two temperature arcs (left and right), each with value, unit and icon views, from flows in
 * the activity-scoped StoveAdvanceViewModel, and turns user drags on those arcs into
 * set-temperature intents. initViewModel subscribes caiNuanFlow to refreshLeft, weiYuFlow to
 * refreshRight, modeFlow to the two mode icons and alertTimeoutEffect to a right redraw; each of
 * these redraws is posted to the fragment view. initialize then wires the StoveProgressBar
 * listeners through initView, which only works once the view exists. After a user sets a
 * temperature, startPeopleSettingTempJob raises two flags: one blocks right-arc drags for 250 ms,
 * the other suppresses flow-driven redraws for 2000 ms, then redraws both sides from the latest
 * flow values. The uiMode read from the arguments decides which arc is widened and draggable.
 */
package com.pelralia.ns.ui.device.stove.dialog

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Online
import com.pelralia.ns.data.model.isE1
import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveMode
import com.pelralia.ns.data.module.mqtt.tsl.kv.TuoBangStoveTslSetter
import com.pelralia.ns.data.module.wifi.WifiHelper
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.StoveActivity
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.data.tslSetter
import com.pelralia.ns.ui.device.stove.mvi.CurrentStoveDeviceX
import com.pelralia.ns.ui.device.stove.mvi.StoveAdvanceViewModel
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import com.pelralia.ns.wediget.StoveProgressBar
import com.pelralia.ns.wediget.setProgressColor
import com.pelralia.ns.wediget.updateWidth
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Subclasses supply the layout through resId, and that layout must contain every view id looked up
 * below, or the findViewById calls fail.
 */
abstract class DeviceTopFragment(resId: Int) : BaseFragment(resId) {

    companion object {
        private const val UI_MODE = "_ui_"

        /**
         * LEFT builds DeviceTopLeftFragment with UI_MODE 0 and RIGHT builds DeviceTopRightFragment
         * with 1, and initViewModel reads that number back into uiMode.
         */
        fun newInstance(uiMode: StoveActivity.UiMode) = when (uiMode) {
            StoveActivity.UiMode.LEFT -> {
                DeviceTopLeftFragment().apply {
                    arguments = bundleOf(UI_MODE to 0)
                }
            }
            StoveActivity.UiMode.RIGHT -> {
                DeviceTopRightFragment().apply {
                    arguments = bundleOf(UI_MODE to 1)
                }
            }
        }
    }

    /**
     * True only between a bar's action start and action end, so onProgressChanged rewrites the
     * value text during a user drag but not when a redraw calls setProgress.
     */
    private var leftMove = false
    private var rightMove = false

    private var mSetting = false

    private var uiMode: StoveActivity.UiMode = StoveActivity.UiMode.LEFT

    /**
     * Scoped to the activity, so both top fragments observe the same flows and send intents to the
     * same model.
     */
    internal val viewModel: StoveAdvanceViewModel by activityViewModels()

    override fun initViewModel() {
        super.initViewModel()
        arguments?.let {
            // Any stored value other than 1 maps to LEFT, and with no arguments at all the default
            // LEFT is kept.
            uiMode = if (it.getInt(UI_MODE, 0) == 1) {
                StoveActivity.UiMode.RIGHT
            } else {
                StoveActivity.UiMode.LEFT
            }
        }
        // flowWithLifecycle uses its default STARTED state, so these collectors pause while the
        // fragment is below STARTED and resume with the current values.
        viewModel.caiNuanFlow
            .flowWithLifecycle(lifecycle)
            .onEach {
                refreshLeft(it)
            }.launchIn(lifecycleScope)
        viewModel.weiYuFlow
            .flowWithLifecycle(lifecycle)
            .onEach {
                // While a user-set temperature is being held on screen, right updates are dropped
                // here, and the 2000 ms job redraws from weiYuFlow.value afterwards so the newest
                // value still appears.
                if (whenPeopleSettingTempTheTempCanNotRefresh) return@onEach
                refreshRight(it)
            }.launchIn(lifecycleScope)
        viewModel.modeFlow
            .flowWithLifecycle(lifecycle)
            .onEach {
                // A null pair means there is no mode state yet, so both icons are left as they
                // are.
                if (it == null) return@onEach
                val uiState = it.first
                val mode = it.second
                view?.post {
                    view?.refreshLeftModeIcon(uiState, mode)
                    view?.refreshRightModeIcon(uiState, mode)
                }
            }.launchIn(lifecycleScope)
        // Redraws the right side from the current weiYuFlow value and, unlike the weiYuFlow
        // collector, ignores the suppression flag.
        viewModel.alertTimeoutEffect
            .flowWithLifecycle(lifecycle)
            .onEach {
                CurrentStoveDeviceX.si(">>>>>>>> set summer timeout DeviceTopFragment <<<<<<<<< $it")
                refreshRight(viewModel.weiYuFlow.value)
            }.launchIn(lifecycleScope)
    }


    /**
     * 维持最新一次温度 展示
     */
    internal var whenPeopleSettingTempTheTempCanNotRefresh = false
    /**
     * Set true for 250 ms by startPeopleSettingTempJob, and read only by the right arc's
     * pre-checker to refuse new drags during that window.
     */
    internal var whenPeopleSettingTempCanNotControl = false

    /**
     * The triple holds the status first, then (upper, lower, display) temperatures, then the
     * device paired with its StoveMode; a null triple leaves the views untouched.
     */
    internal fun refreshLeft(triple: Triple<UiStatus, Triple<Int, Int, Int>, Pair<StoveDevice, StoveMode>>?) {
        if (triple == null) return
        val tempRange = triple.second
        val displayTemp = tempRange.third
        val uh = tempRange.first
        val ul = tempRange.second
        val device = triple.third.first
        val mode = triple.third.second
        // False only when the device is E1, this fragment is in RIGHT mode and the mode is Summer.
        // In that case the left value stays grey (colors.third) even while powered on.
        val enableRefreshLeft =
            (!device.device.isE1() || uiMode != StoveActivity.UiMode.RIGHT || mode != StoveMode.Summer)
        view?.post {
            // The flag is checked when the posted block runs, not when it is queued, so a set
            // started in between still holds the displayed value.
            if (whenPeopleSettingTempTheTempCanNotRefresh) return@post
            refreshCaiNUan(triple.first, displayTemp, enableRefreshLeft)
            view?.refreshLeftArc(triple.first, uh, ul, displayTemp, device, mode)
        }
    }

    /**
     * The pair holds the status and (upper, lower, display) temperatures; this method does not
     * check the suppression flag, so callers that need it must check it themselves.
     */
    internal fun refreshRight(it: Pair<UiStatus, Triple<Int, Int, Int>>?) {
        if (it == null) return
        val tempRange = it.second
        val displayTemp = tempRange.third
        val uh = tempRange.first
        val ul = tempRange.second
        view?.post {
            refreshWeiYu(it.first, displayTemp)
            view?.refreshRightArc(it.first, uh, ul, displayTemp)
        }
    }

    /**
     * The icon depends only on uiState: the disabled image for OffLine and PowerOff, the normal
     * image for PowerOn; title and unit colours come from updateState.
     */
    private fun View.refreshRightModeIcon(uiState: UiStatus, mode: StoveMode) {
        val ivIcon = findViewById<ImageView>(R.id.iv_right_icon)
        val tvTitle = findViewById<TextView>(R.id.tv_right_title)
        val tvUnit = findViewById<TextView>(R.id.tv_right_unit)

        tvTitle.updateState(uiState)
        tvUnit.updateState(uiState)

        when (uiState) {
            UiStatus.OffLine -> {
                ivIcon.setImageResource(R.drawable.e3_control_icon_display_bathroom_dis)
            }
            UiStatus.PowerOff -> {
                ivIcon.setImageResource(R.drawable.e3_control_icon_display_bathroom_dis)
            }
            UiStatus.PowerOn -> {
                ivIcon.setImageResource(R.drawable.e3_control_icon_display_bathroom_nor)
            }
        }
    }

    /**
     * For PowerOn in Summer mode, the icon is dimmed to half alpha, the title is red and the unit
     * is grey; any other PowerOn mode shows the full icon in colors.first.
     */
    private fun View.refreshLeftModeIcon(uiState: UiStatus, mode: StoveMode) {
        val ivIcon = findViewById<ImageView>(R.id.iv_left)
        val tvTitle = findViewById<TextView>(R.id.tv_left_title)
        val tvUnit = findViewById<TextView>(R.id.tv_left_unit)
        when (uiState) {
            UiStatus.OffLine -> {
                ivIcon.setImageResource(R.drawable.e3_control_icon_display_heating_dis)
                ivIcon.alpha = 0.5F
                tvTitle.setTextColor(colors.third)
                tvUnit.setTextColor(colors.third)
            }
            UiStatus.PowerOff -> {
                ivIcon.setImageResource(R.drawable.e3_control_icon_display_heating_dis)
                ivIcon.alpha = 0.5F
                tvTitle.setTextColor(colors.third)
                tvUnit.setTextColor(colors.third)
            }
            UiStatus.PowerOn -> {
                if (mode == StoveMode.Summer) {
                    ivIcon.setImageResource(R.drawable.e3_control_icon_display_heating_dis)
                    ivIcon.alpha = 0.5F
                    tvTitle.setTextColor(Color.RED)
                    tvUnit.setTextColor(colors.third)
                } else {
                    ivIcon.setImageResource(R.drawable.e3_control_icon_display_heating_nor)
                    ivIcon.alpha = 1F
                    tvTitle.setTextColor(colors.first)
                    tvUnit.setTextColor(colors.first)
                }
            }
        }
    }

    /**
     * Writes the right value text and colours it through updateState; the status branches below do
     * nothing more.
     */
    private fun refreshWeiYu(uiState: UiStatus, displayTemp: Int) {
        LogUtil.i(">>>>>>> temp = $displayTemp", "rightValue")
        view?.run {
            val tvRightValue = findViewById<TextView>(R.id.tv_right_value)
            val tvRightUnit = findViewById<TextView>(R.id.tv_right_unit)
            tvRightValue.text = "$displayTemp"
            tvRightValue.updateState(uiState)
            tvRightUnit.updateState(uiState)
            when (uiState) {
                UiStatus.OffLine -> {
                }
                UiStatus.PowerOff -> {
                }
                UiStatus.PowerOn -> {
                }
            }
        }
    }

    /**
     * OffLine and PowerOff colour the text with colors.third, PowerOn with colors.first.
     */
    private fun TextView.updateState(uiState: UiStatus) {
        when (uiState) {
            UiStatus.OffLine -> {
                setTextColor(colors.third)
            }
            UiStatus.PowerOff -> {
                setTextColor(colors.third)
            }
            UiStatus.PowerOn -> {
                setTextColor(colors.first)
            }
        }
    }

    /**
     * Maps the temperature range onto the bar as 0..(uh - ul), clamping the display value to it.
     * For example, uh 60, ul 35: display 50 gives progress 15 of 25, 30 gives 0 and 70 gives 25.
     */
    private fun View.refreshRightArc(uiState: UiStatus, uh: Int, ul: Int, displayTemp: Int) {
        findViewById<TextView>(R.id.tv_right_max_temp).text = "${uh}℃"
        findViewById<TextView>(R.id.tv_right_min_temp).text = "${ul}℃"
        val pb: StoveProgressBar = findViewById(R.id.device_arc_right)

        // Only the arc that matches this fragment's uiMode gets the wider style.
        pb.updateWidth(uiMode == StoveActivity.UiMode.RIGHT)
        val maxFinal = uh - ul
        pb.setMax(maxFinal.toFloat())
        val currentValFinal = if (displayTemp < ul) {
            0
        } else {
            if (displayTemp < uh) {
                displayTemp - ul
            } else maxFinal
        }
        pb.setProgress(currentValFinal.toFloat())

        when (uiState) {
            UiStatus.OffLine -> {
                pb.canDrag = false
                pb.setProgressColor(false)
                pb.canTouch = false
            }
            UiStatus.PowerOff -> {
                pb.canDrag = false
                pb.setProgressColor(false)
                pb.canTouch = false
            }
            // When powered on, the right arc always accepts touches and is drawn active, but it
            // can be dragged only in RIGHT mode.
            UiStatus.PowerOn -> {
                val touch = true
                var canDrag = uiMode == StoveActivity.UiMode.RIGHT
                LogUtil.d("refreshRightArc touch:$touch canDrag:$canDrag", "ccccccccc")
                pb.canTouch = touch
                pb.canDrag = canDrag
                pb.setProgressColor(true)
            }
        }
    }

    /**
     * Uses the same 0..(uh - ul) clamped mapping as refreshRightArc; device is not read here.
     */
    private fun View.refreshLeftArc(
        uiState: UiStatus, uh: Int, ul: Int,
        displayTemp: Int,
        device: StoveDevice,
        mode: StoveMode
    ) {
        findViewById<TextView>(R.id.tv_left_max_temp).text = "${uh}℃"
        findViewById<TextView>(R.id.tv_left_min_temp).text = "${ul}℃"
        val pb: StoveProgressBar = findViewById(R.id.device_arc_left)

        pb.updateWidth(uiMode == StoveActivity.UiMode.LEFT)
        val maxFinal = uh - ul
        pb.setMax(maxFinal.toFloat())
        val currentValFinal = if (displayTemp < ul) {
            0
        } else {
            if (displayTemp < uh) {
                displayTemp - ul
            } else maxFinal
        }
        pb.setProgress(currentValFinal.toFloat())

        when (uiState) {
            UiStatus.OffLine -> {
                pb.canDrag = false
                pb.setProgressColor(false)
                pb.canTouch = false
            }
            UiStatus.PowerOff -> {
                pb.canDrag = false
                pb.setProgressColor(false)
                pb.canTouch = false
            }
            UiStatus.PowerOn -> {
                // In Summer mode the left arc refuses touches and is drawn inactive even while
                // powered on.
                val touch = mode != StoveMode.Summer
                var canDrag =
                    uiMode == StoveActivity.UiMode.LEFT
                pb.canDrag = canDrag
                pb.canTouch = touch
                pb.setProgressColor(touch)
            }
        }
    }

    override fun initialize() {
        super.initialize()
        initView()
    }

    /**
     * Resolved on first access through the fragment's resources, so it must first be read while
     * attached; first is the active text colour and third the inactive one.
     */
    private val colors: Triple<Int, Int, Int> by lazy {
        val color1 = resources.getColor(R.color.color_text_h1)
        val color2 = resources.getColor(R.color.color_text_h2)
        val color3 = resources.getColor(R.color.color_text_h3)
        Triple(color1, color2, color3)
    }

    /**
     * Sets the left value text and colours value and unit: grey when off or offline, and also when
     * enableRefreshLeft is false.
     */
    private fun refreshCaiNUan(uiState: UiStatus, displayTemp: Int, enableRefreshLeft: Boolean) {
        view?.run {
            val tvLeftValue = findViewById<TextView>(R.id.tv_left_value)
            val tvLeftUnit = findViewById<TextView>(R.id.tv_left_unit)
            tvLeftValue.text = "$displayTemp"
            LogUtil.i("UI:$displayTemp", "abc")
            when (uiState) {
                UiStatus.OffLine -> {
                    tvLeftValue.setTextColor(colors.third)
                    tvLeftUnit.setTextColor(colors.third)
                }
                UiStatus.PowerOff -> {
                    tvLeftValue.setTextColor(colors.third)
                    tvLeftUnit.setTextColor(colors.third)
                }
                UiStatus.PowerOn -> {
                    if (enableRefreshLeft) {
                        tvLeftValue.setTextColor(colors.first)
                        tvLeftUnit.setTextColor(colors.first)
                    } else {
                        tvLeftValue.setTextColor(colors.third)
                        tvLeftUnit.setTextColor(colors.third)
                    }
                }
            }

        }
    }

    /**
     * Does nothing if the view is not created yet, because every listener is attached through it.
     */
    private fun initView() {
        view?.let { view ->
            val cal: (Int) -> Int = {
                it + (viewModel.caiNuanFlow.value?.second?.second ?: 45)
            }
            val pb: StoveProgressBar = view.findViewById(R.id.device_arc_left)
            pb.run {
                // Tapping an arc asks the view model to switch the selected side.
                onClick = {
                    LogUtil.i("选择 l", "cccccc")
                    onUiModeChanged(StoveActivity.UiMode.LEFT)
                }
                // Sends the value the drag ended on, then clears leftMove so later programmatic
                // progress does not touch the text.
                onActionEndListener = {
                    setTempLeft(cal, it)
                    leftMove = false
                }
                onActionStartListener = {
                    leftMove = true
                }
                onProgressChanged = { f: Float ->
                    if (leftMove) {
                        view.findViewById<TextView>(R.id.tv_left_value).text = "${cal(f.toInt())}"
                    }
                }
                updateWidth(uiMode == StoveActivity.UiMode.LEFT)
                // Each progress change must pass this: checkModeHasThrowable shows a toast and
                // blocks when offline or in error, and no network also blocks.
                onProgressChangedPreChecker = {
                    !checkModeHasThrowable() && WifiHelper.isNetworkAvailable(App.CONTEXT)
                }
            }
            val cal1: (Int) -> Int = {
                it + (viewModel.weiYuFlow.value?.second?.second ?: 35)
            }
            val pb1: StoveProgressBar = view.findViewById(R.id.device_arc_right)
            pb1.run {
                onClick = {
                    LogUtil.i("选择 r", "cccccc")
                    onUiModeChanged(StoveActivity.UiMode.RIGHT)
                }
                onActionEndListener = {
                    LogUtil.i("onActionEndListener $it", "rightValue")
                    if (isE136(cal1(it.toInt()))) {
                        setTempRight(pb1, cal1, it - 1f)
                    } else {
                        setTempRight(pb1, cal1, it)
                    }
                    rightMove = false
                }
                onActionStartListener = {
                    rightMove = true
                }
                onProgressChanged = { f: Float ->
                    if (rightMove) {
                        val x = cal1(f.toInt())
                        // Shows the same substitute as onActionEndListener while the drag is in
                        // progress, so the text matches the value that will be sent.
                        if (isE136(x)) {
                            view.findViewById<TextView>(R.id.tv_right_value).text = "${x - 1}"
                        } else {
                            view.findViewById<TextView>(R.id.tv_right_value).text = "$x"
                        }
                    }
                }

                updateWidth(uiMode == StoveActivity.UiMode.RIGHT)
                onProgressChangedPreChecker = {
                    !whenPeopleSettingTempCanNotControl && !checkModeHasThrowable() && WifiHelper.isNetworkAvailable(
                        App.CONTEXT
                    )
                }
            }
        }
    }

    private fun onUiModeChanged(uiMode: StoveActivity.UiMode) {
        viewModel.sendIntent(StoveContract.Intent.OnUiModeChanged(uiMode))
    }

    /**
     * Returns true (blocked) when modeFlow reports OffLine or the device error code is above 0,
     * showing a toast in both cases; with no device the code is null and nothing is blocked.
     */
    private fun checkModeHasThrowable(): Boolean {
        val uiMode = viewModel.modeFlow.value?.first
        if (uiMode == UiStatus.OffLine) {
            toast("设备离线")
            return true
        }
        val code = tryGetDevice()?.let { device -> device.tslGetter().tryGetErrorCode() }
        if (code != null && code > 0) {
            toast(getString(R.string.toast_device_error_no_op))
            return true
        }
        return false
    }

    private fun tryGetDevice(): StoveDevice? {
        return viewModel.deviceFlow.value
    }

    /**
     * Uses the opposite polarity to checkModeHasThrowable: true means proceed. It returns false
     * silently when no device is known, and with a toast on an error code or Online.Off.
     */
    private fun checkBeforeDoAction(): Boolean {
        tryGetDevice()?.let {
            val code = it.tslGetter().tryGetErrorCode()
            if (code > 0) {
                toast(getString(R.string.toast_device_error_no_op))
                return false
            }
            val online = tryGetDevice()?.device?.onLine
            if (online == Online.Off) {
                toast("设备离线")
                return false
            }
        } ?: run {
            return false
        }
        return true
    }

    /**
     * False whenever no device is known, so the substitution applies only to E1 devices.
     */
    internal fun isE136(value: Int) =
        tryGetDevice()?.device?.isE1() == true && value == TuoBangStoveTslSetter.Not_Allow_Temp_36

    /**
     * Checks the device, then hands temp to preDoTempRight. In the callback it rebuilds the bar
     * range from the device's upper and floor water-out temperatures, sends StartSetTempRight with
     * the callback value and starts the hold job.
     */
    private fun setTempRight(
        pb: StoveProgressBar,
        function: (Int) -> Int,
        f: Float
    ) {
        val temp = function(f.toInt())
        CurrentStoveDeviceX.si("--> onActionEndListener $temp ")
        if (!checkBeforeDoAction()) {
            return
        }
        tryGetDevice()?.let { device ->
            device.tslSetter()
                .preDoTempRight(temp) { value ->
                    CurrentStoveDeviceX.si("    --> onActionEndListener $f ")
                    val upper = device.tslGetter().tryGetWaterOutTemperatureUpper()
                    val floor = device.tslGetter().tryGetWaterOutTemperatureFloor()
                    val maxFinal = upper - floor
                    pb.setMax(maxFinal.toFloat())
                    // Same clamping as the arcs: upper 60, floor 35 and value 40 give progress 5
                    // on a max of 25.
                    val currentValFinal = if (value < floor) {
                        0
                    } else {
                        if (value < upper) {
                            value - floor
                        } else maxFinal
                    }
                    // The bar is moved only when value + 1 is the disallowed temperature, which
                    // snaps the arc to the substitute value; otherwise the drag position stays as
                    // it is.
                    if (isE136(value + 1)) {
                        pb.setProgress(currentValFinal.toFloat())
                    }
                    viewModel.sendIntent(StoveContract.Intent.StartSet.StartSetTempRight(value))
                    startPeopleSettingTempJob()
                }
        }
    }

    /**
     * The left side has no disallowed-value substitution: after the checks, the computed temp is
     * sent as it is.
     */
    private fun setTempLeft(function: (Int) -> Int, f: Float) {
        val temp = function(f.toInt())
        CurrentStoveDeviceX.si("--> onActionEndListener $temp ")
        if (!checkBeforeDoAction()) {
            return
        }
        viewModel.sendIntent(StoveContract.Intent.StartSet.StartSetTempLeft(temp))
        startPeopleSettingTempJob()
    }

    /**
     * The running hold job; startPeopleSettingTempJob replaces it on each new set.
     */
    private var whenPeopleSettingTempJob: Job? = null

    internal fun startPeopleSettingTempJob() {
        LogUtil.i("=============start=============", "startPeopleSettingTempJob")
        // Cancelling the previous job cancels its children, so a second set restarts both timers;
        // the 250 ms child clears its flag on completion even when cancelled.
        whenPeopleSettingTempJob?.cancel()
        // Runs in lifecycleScope, so both timers stop when the fragment's lifecycle is destroyed.
        whenPeopleSettingTempJob = lifecycleScope.launch {
            launch {
                whenPeopleSettingTempCanNotControl = true
                delay(250)
                whenPeopleSettingTempCanNotControl = false
            }.also {
                it.invokeOnCompletion {
                    whenPeopleSettingTempCanNotControl = false
                }
            }
            launch {
                LogUtil.w(" ---> Do Not Refresh!!!", "startPeopleSettingTempJob")
                // While this is true, flow updates for both sides are skipped, so a value arriving
                // before the device applies the set cannot make the arc jump back.
                whenPeopleSettingTempTheTempCanNotRefresh = true
                delay(2000)
                LogUtil.i(" ---> 2000ms later ! i Do Refresh", "startPeopleSettingTempJob")
                whenPeopleSettingTempTheTempCanNotRefresh = false
                // Redraws both sides from the latest flow values, because updates that came during
                // the 2000 ms were dropped.
                refreshRight(viewModel.weiYuFlow.value)
                refreshLeft(viewModel.caiNuanFlow.value)
            }
        }.also {
            it.invokeOnCompletion {

            }
        }
    }
}
