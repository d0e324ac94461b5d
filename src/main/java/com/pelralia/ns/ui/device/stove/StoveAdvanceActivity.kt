/*
 * Shows and controls one stove device: flows from StoveAdvanceViewModel are collected into view
 * refreshes, and taps become StoveContract intents sent back to the view model. initialize wires
 * the click streams first, then the flow collectors, and only then asks for the MQTT start and the
 * first data load, so each emission finds its collector running. The uiMode field is shared state:
 * it picks which DeviceTopFragment fills the centre and which bottom actions are visible, and it
 * is changed only through updateUiMode. Device analysis states open fault, maintenance,
 * water-refill, antifreeze or offline dialogs, rate-limited by times kept in UserHolder; timing
 * and away settings come back through activity-result launchers.
 */
package com.pelralia.ns.ui.device.stove

import android.Manifest
import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.App
import com.pelralia.ns.MaskFragment
import com.pelralia.ns.R
import com.pelralia.ns.TuoBangTimingTag
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.clicks
import com.pelralia.ns.data.model.AlertErrorInfo
import com.pelralia.ns.data.model.Online
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.debugPointForDeleteOffLineCheck
import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveTslGetter
import com.pelralia.ns.data.model.isE1
import com.pelralia.ns.data.model.isE3
import com.pelralia.ns.data.model.isG1
import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveMode
import com.pelralia.ns.data.module.mqtt.tsl.kv.value2pa
import com.pelralia.ns.data.module.wifi.WifiHelper
import com.pelralia.ns.ui.device.ErrorInfoActivity
import com.pelralia.ns.ui.device.elect.ElectDeviceTopFragment
import com.pelralia.ns.ui.device.elect.ElectDeviceTopFragment.Companion.loadTextColor
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.data.GoOutData
import com.pelralia.ns.ui.device.stove.data.HeatingMode
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.Timing
import com.pelralia.ns.ui.device.stove.data.TimingUIMode
import com.pelralia.ns.ui.device.stove.data.applyOpen
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.dialog.DeviceTopFragment
import com.pelralia.ns.ui.device.stove.dialog.GoOutModeSelectDialog
import com.pelralia.ns.ui.device.stove.dialog.ModeSelectDialog
import com.pelralia.ns.ui.device.stove.dialog.TimingModeSelectDialog
import com.pelralia.ns.ui.device.stove.mvi.CurrentStoveDeviceX
import com.pelralia.ns.ui.device.stove.mvi.StoveAdvanceViewModel
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel
import com.pelralia.ns.ui.device.stove.mvi.getIntCode
import com.pelralia.ns.ui.device.vm.PoPop
import com.pelralia.ns.wediget.GreyUtils
import com.pelralia.ns.wediget.StoveDialogs
import com.pelralia.ns.wediget.alertCommon
import com.pelralia.ns.wediget.alertDeviceOffLine
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
class StoveAdvanceActivity @JvmOverloads constructor(resId: Int = R.layout.activity_stove_advance) : BaseActivity(resId) {

    companion object {
        /**
         * Log tag passed to LogUtil by refreshMode and by the device-analysis logging.
         */
        private const val TAG = "_stove___"
    }

    /**
     * Created by viewModels(), so the same instance survives configuration changes while this
     * activity stays in the back stack.
     */
    val viewModel: StoveAdvanceViewModel by viewModels()

    /**
     * The DeviceTopFragment now in the centre container; showTop removes it before it adds the new
     * one.
     */
    private var currF: DeviceTopFragment? = null

    /**
     * The fragment that showMask last added to the mask container, kept so it can be removed once
     * the network returns.
     */
    private var _maskFragment: Fragment? = null

    /**
     * Which top layout is shown. The bottom refresh methods read it: RIGHT hides the timing and
     * away actions, and the cycle action shows only in RIGHT. It is written only in updateUiMode.
     */
    internal var uiMode = StoveActivity.UiMode.LEFT

    /**
     * True until the first updateUiMode call. That call always builds the top fragment, whatever
     * the power state or the mode.
     */
    private var firstShowUI = true

    /**
     * Reference to the open dialog for each alert kind. The is…Showing checks read these, and the
     * dismiss helpers clear them.
     */
    private var _errorDialog: AlertDialog? = null

    private var _errorBuSHuiDialog: AlertDialog? = null

    private var _errorFangDoingDialog: AlertDialog? = null

    private var _errorBaoYangDialog: AlertDialog? = null

    /**
     * The offline alert is a suspending call run in a coroutine, so the coroutine Job stands for
     * "offline dialog is open" and is cancelled to close it.
     */
    private var _errorOfflineDialogJob: Job? = null

    /**
     * Set to true when an init, load or set effect starts and back to false when it completes,
     * succeeds or fails.
     */
    private var mSetting = false

    /**
     * Kept so the Skip2SetGoOut effect can close the away-mode dialog after it opens the settings
     * screen.
     */
    private var mGoOutModeSelectDialog: GoOutModeSelectDialog? = null

    /**
     * Set by the timing click handler and dismissed by the Skip2SetM1/M2 effects once the timing
     * screen is opened.
     */
    internal var mTimingModeSelectDialog: TimingModeSelectDialog? = null

    /**
     * Cleared when the generic fault dialog is confirmed.
     */
    private var _tempPoPop: PoPop.Error? = null

    override fun initialize() {
        // Order matters: views and click streams first, then the flow collectors, then the load
        // intents, so no emission from the first load arrives before its collector is running.
        super.initialize()
        initView()
        initViewModel(viewModel)
        loadData()
    }

    private fun initView() {
        // Each click stream is launched in lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        findViewById<View>(R.id.debug).clicks(500L).onEach {
        }.launchIn(lifecycleScope)
        // Fixed range labels for the two top layouts, shown as plain numbers with no unit.
        findViewById<TextView>(R.id.tv_left_min_temp).text = 45.toString()
        findViewById<TextView>(R.id.tv_left_max_temp).text = 80.toString()
        findViewById<TextView>(R.id.tv_right_min_temp).text = 35.toString()
        findViewById<TextView>(R.id.tv_right_max_temp).text = 48.toString()

        // The three bottom actions start hidden; refreshActionCycle, refreshActionTiming and
        // refreshActionGoOut decide their visibility once their flows emit.
        findViewById<View>(R.id.device_action_pre_heat).setVisibility(View.INVISIBLE)
        findViewById<View>(R.id.device_action_clock).setVisibility(View.INVISIBLE)
        findViewById<View>(R.id.device_action_appointment).setVisibility(View.INVISIBLE)

        findViewById<View>(R.id.iv_title_back).clicks(500L).onEach {
            onStoveTitleBackClick(this)
        }.launchIn(lifecycleScope)

        findViewById<View>(R.id.iv_right).clicks(500L).onEach {
            onStoveTitleRightClick(this)
        }.launchIn(lifecycleScope)

        findViewById<View>(R.id.device_action_clock).clicks(500L).onEach {
            onActionTimingDataClick(
                this
            )
        }.launchIn(lifecycleScope)
        findViewById<View>(R.id.device_action_appointment).clicks(500L).onEach {
            onActionGoOutDataClick(
                this
            )
        }.launchIn(lifecycleScope)
        findViewById<View>(R.id.device_action_pre_heat).clicks(500L).onEach {
            onActionCycleDataClick(
                this
            )
        }.launchIn(lifecycleScope)
        findViewById<View>(R.id.tv_mode).clicks(500L).onEach {
            onModeClick(
                this
            )
        }.launchIn(lifecycleScope)
        findViewById<View>(R.id.device_shut_off_back).clicks(500L).onEach {
            onPowerDataClick(this)
        }.launchIn(lifecycleScope)
    }

    private fun initViewModel(viewModel: StoveAdvanceViewModel) {
        // flowWithLifecycle collects only while the activity is at least STARTED and restarts when
        // it comes back, so views are not touched while it is stopped. A null value means "not yet
        // known" and is skipped.
        viewModel.titleFlow.flowWithLifecycle(lifecycle).onEach {
            it ?: return@onEach
            refreshTitle(it.first, it.second)
        }.launchIn(lifecycleScope)

        viewModel.deviceFlow.flowWithLifecycle(lifecycle).onEach {
        }.launchIn(lifecycleScope)

        // Mode changes update both the mode label and the top layout. updateUiMode gets fromUser =
        // false, so once the first layout is shown, a device-side mode change only switches
        // layouts while the device is powered on.
        viewModel.modeFlow
                .flowWithLifecycle(lifecycle)
                .onEach {
                    it ?: return@onEach
                    refreshMode(it.first, it.second)
                    updateUiMode(it.first, when (it.second) {
                        // Summer maps to the RIGHT layout; Winter and NAN both map to LEFT.
                        StoveMode.Summer -> StoveActivity.UiMode.RIGHT
                        StoveMode.Winter -> StoveActivity.UiMode.LEFT
                        StoveMode.NAN -> StoveActivity.UiMode.LEFT
                    }, false, "viewModel")
                }.launchIn(lifecycleScope)

        viewModel.shuiYaFlow.flowWithLifecycle(lifecycle).onEach { s ->
            s ?: return@onEach
            // First is the UI status used for colouring; second is the raw pressure reading.
            refreshSHuiYa(s.first, s.second)
        }.launchIn(lifecycleScope)

        viewModel.workStatusFlow
                .flowWithLifecycle(lifecycle)
                .onEach {
                    it ?: return@onEach
                    // The pair's first part is the work-state code; its second part is the label
                    // text plus a flag that refreshWorkStatus reads.
                    refreshWorkStatus(it.first, it.second.first, it.second.second)
                }.launchIn(lifecycleScope)

        viewModel.caiNuanFlow.flowWithLifecycle(lifecycle).onEach {
            it ?: return@onEach
            refreshActionTitle(it)
        }.launchIn(lifecycleScope)

        viewModel.actionCycleFlow.flowWithLifecycle(lifecycle)
                .onEach {
                    it ?: return@onEach
                    // The cycle flow's Triple holds status, (device, support) and the on/off
                    // value; it is unpacked as status, value, support, device to match
                    // refreshActionCycle's parameters.
                    refreshActionCycle(it.first, it.third, it.second.second, it.second.first)
                }
                .launchIn(lifecycleScope)

        viewModel.actionGoOutFlow.flowWithLifecycle(lifecycle).onEach {
            refreshActionGoOut(it)
        }.launchIn(lifecycleScope)

        viewModel.actionTimingFlow.flowWithLifecycle(lifecycle).onEach {
            refreshActionTiming(it)
        }.launchIn(lifecycleScope)

        viewModel.powerFlow.flowWithLifecycle(lifecycle).onEach {
            it ?: return@onEach
            refreshPower(it.first, it.second)
        }.launchIn(lifecycleScope)

        viewModel.errorFlow
                .flowWithLifecycle(lifecycle)
                .onEach {
                    it ?: return@onEach
                    // A positive fault code takes priority over the power status. Code 7 is
                    // zero-padded by "%02d" to "07", so the banner reads 故障代码07 and tapping it
                    // opens the fault-tip action for 7.
                    val errorCode = it.second
                    val code = "%02d".format(errorCode)
                    val msg = "故障代码$code"
                    if (errorCode > 0) {
                        refreshTips(msg, true) {
                            onFaultTipClick(this, errorCode)
                        }
                    } else if (it.first == UiStatus.OffLine) {
                    } else if (it.first == UiStatus.PowerOff) {
                        refreshTips("设备关机中，请注意不要关电、关气！", false)
                    } else if (it.first == UiStatus.PowerOn) {
                        hideTips()
                    }
                }.launchIn(lifecycleScope)

        viewModel.otaState
                .flowWithLifecycle(lifecycle)
                .onEach {
                    // The red dot beside the right title icon shows only while an upgrade is
                    // available; Latest and a missing OTA state both hide it.
                    when (val otaData = it?.otaData) {
                        is OtaData.Latest -> {
                            refreshOta(false)
                        }
                        is OtaData.Upgrade -> {
                            refreshOta(true)
                        }
                        null -> {
                            refreshOta(false)
                        }
                    }
                }.launchIn(lifecycleScope)

        // Registers the collectors for one-off effects and for device-analysis alerts.
        errorAndTips(viewModel)

        viewModel.netWorkFlow
                .flowWithLifecycle(lifecycle)
                .onEach {
                    // The emitted value is only logged. The mask follows a fresh WifiHelper check,
                    // so the screen turns grey and shows a no-network toast exactly when that
                    // check fails.
                    val isNetworkAvailable = WifiHelper.isNetworkAvailable(App.CONTEXT)
                    CurrentStoveDeviceX.si(">>>>>>>> showMask <<<<<<<<< $it")
                    showMask(!isNetworkAvailable)
                    if (!isNetworkAvailable) toast("当前无网络，请检查你的网络设置")
                }.launchIn(lifecycleScope)

        viewModel.alertTimeoutEffect
                .flowWithLifecycle(lifecycle)
                .onEach {
                    CurrentStoveDeviceX.si(">>>>>>>> set summer timeout <<<<<<<<< $it")
                    // Shown when the view model reports that a set request timed out; the text
                    // suggests power-cycling the device remotely and trying again.
                    alertCommon(
                            this@StoveAdvanceActivity,
                            title = "提示",
                            msg = "设置不成功，可能为APP端无操作权限，尝试远程开关机后，再次操作。"
                    )
                }.launchIn(lifecycleScope)
    }

    private fun refreshOta(has: Boolean) {
        // GONE rather than INVISIBLE, so the dot takes no layout space while hidden.
        findViewById<View>(R.id.iv_right_dot).setVisibility(when (has) {
            true -> View.VISIBLE
            false -> View.GONE
        })
    }

    private fun refreshActionTitle(stastus: Triple<UiStatus, Triple<Int, Int, Int>, Pair<StoveDevice, StoveMode>>?) {
        // Only the UI status is used here: it colours the bottom title text.
        if (stastus == null) return
        val device = stastus.third.first
        val uiStatus = stastus.first
        device.device.isE1()
        val view = findViewById<TextView>(R.id.device_bottom_title)
        updateState(view, uiStatus)
    }

    private fun loadData() {
        // MQTT start is requested before the first data load, and the view model handles the
        // intents in the order they are sent.
        viewModel.sendIntent(StoveContract.Intent.StartInitMQtt)
        // 首次加载
        viewModel.sendIntent(StoveContract.Intent.StartLoadData)
    }

    private fun refreshTitle(uiStatus: UiStatus, title: String) {
        val view = findViewById<TextView>(R.id.tv_title)
        view.text = title
        // The title is drawn at half opacity while the MQTT connection is down. If the connection
        // check throws, the title is drawn at full opacity, the same as when connected.
        val tempTextPowerRatio = try {
            if (StoveViewModel.currentStoveDeviceX.mqttManager.isConnected()) {
                1.0f
            } else {
                0.5f
            }
        } catch (t: Throwable) {
            1.0f
        }
        view.alpha = tempTextPowerRatio
        // The colour comes from ElectDeviceTopFragment's shared mapping of UI status to text
        // colour.
        view.setTextColor(loadTextColor(uiStatus))
    }

    private fun refreshMode(uiStatus: UiStatus, mode: StoveMode) {
        LogUtil.d("refreshMode $mode", TAG)
        val tvMode: TextView = findViewById(R.id.tv_mode)
        val tvCurModeTitle: TextView = findViewById(R.id.tv_cur_mode_title)
        val ivMode: View = findViewById(R.id.iv_mode)
        // Unlike the other refresh methods, this uses the shared colour triple from
        // ElectDeviceTopFragment rather than this activity's lazily loaded one.
        val colors = loadTextColor()
        // OffLine and PowerOff give the same disabled look: third colour, label not clickable,
        // icon at half opacity. Only PowerOn enables the mode selector.
        if (uiStatus == UiStatus.OffLine) {
            tvMode.setTextColor(colors.third)
            tvCurModeTitle.setTextColor(colors.third)
            tvMode.isEnabled = false
            ivMode.alpha = 0.5f
        } else if (uiStatus == UiStatus.PowerOff) {
            tvMode.setTextColor(colors.third)
            tvCurModeTitle.setTextColor(colors.third)
            tvMode.isEnabled = false
            ivMode.alpha = 0.5f
        } else if (uiStatus == UiStatus.PowerOn) {
            tvMode.setTextColor(colors.first)
            tvCurModeTitle.setTextColor(colors.first)
            tvMode.isEnabled = true
            ivMode.alpha = 1f
        }

        // The label shows the heating mode for Winter and the bathroom mode for Summer and for
        // NAN.
        when (mode) {
            StoveMode.Winter -> {
                tvMode.text = "采暖模式"
            }
            StoveMode.Summer -> {
                tvMode.text = "卫浴模式"
            }
            StoveMode.NAN -> {
                tvMode.text = "卫浴模式"
            }
        }
    }

    /**
     * Colour only. Offline and powered-off both use the third colour of the triple and powered-on
     * uses the first; any other status leaves the colour unchanged.
     */
    private fun updateState(textView: TextView, uiStatus: UiStatus) {
        if (uiStatus == UiStatus.OffLine) {
            textView.setTextColor(colors.third)
        } else if (uiStatus == UiStatus.PowerOff) {
            textView.setTextColor(colors.third)
        } else if (uiStatus == UiStatus.PowerOn) {
            textView.setTextColor(colors.first)
        }
    }

    private fun refreshSHuiYa(uiStatus: UiStatus, value: Int) {
        // A negative reading is clamped to 0 before conversion. The converted value is printed
        // with one decimal and a Bar suffix, so a result of 1.46 shows as "1.5Bar".
        val realRawWaterPressureValue = if (value < 0) 0 else value
        val realWaterPressureValue = value2pa(realRawWaterPressureValue)
        val textView = findViewById<TextView>(R.id.tv_top_right_01_title)
        updateState(textView, uiStatus)

        val tvTopRight01: TextView = findViewById(R.id.tv_top_right_01)
        tvTopRight01.text = "%.1fBar".format(realWaterPressureValue)
        updateState(tvTopRight01, uiStatus)
    }

    private fun refreshWorkStatus(uiStatus: UiStatus, workStatus: Int, str: Pair<String, Int>) {
        val tvTopRight02: TextView = findViewById(R.id.tv_top_right_02)
        val tvTopRight02Title: TextView = findViewById(R.id.tv_top_right_02_title)
        // Both label and value are hidden when the text is empty or the flag is negative.
        // INVISIBLE keeps their layout space, so the row does not shift.
        if (str.first.isEmpty() || str.second < 0) {
            tvTopRight02.visibility = View.INVISIBLE
            tvTopRight02Title.visibility = View.INVISIBLE
        } else {
            tvTopRight02.visibility = View.VISIBLE
            tvTopRight02Title.visibility = View.VISIBLE
        }
        // Red highlight, used only while powered on and only when the flag equals 1; any other
        // flag uses the second text colour.
        val h5 = resources.getColor(R.color.color_red_app)
        tvTopRight02.text = str.first
        if (uiStatus == UiStatus.OffLine) {
            LogUtil.i("OffLine", "refreshWorkStatus")
            tvTopRight02.setTextColor(colors.third)
            tvTopRight02Title.setTextColor(colors.third)
        } else if (uiStatus == UiStatus.PowerOff) {
            LogUtil.i("PowerOff", "refreshWorkStatus")
            tvTopRight02Title.setTextColor(colors.third)
            tvTopRight02.setTextColor(colors.third)
        } else if (uiStatus == UiStatus.PowerOn) {
            LogUtil.i("PowerOn", "refreshWorkStatus")
            tvTopRight02Title.setTextColor(colors.first)
            if (str.second == 1) {
                tvTopRight02.setTextColor(h5)
            } else {
                tvTopRight02.setTextColor(colors.second)
            }
        }
    }

    /**
     * Builds a new top fragment only when the layout really changes. Example: after the first
     * show, with the device powered off and fromUser false, a Summer emission returns early. If
     * the requested mode already equals uiMode, it also returns early.
     */
    private fun updateUiMode(uiStatus: UiStatus, mode: StoveActivity.UiMode, fromUser: Boolean, tag: String) {
        LogUtil.i("@${tag}updateUiMode / mode:$mode / fromUser:$fromUser / firstShowUI:$firstShowUI /", "updateUiMode")
        // The first call always passes, because firstShowUI is still true; a user-driven change
        // passes whatever the power state.
        if (uiStatus != UiStatus.PowerOn && !fromUser && !firstShowUI) {
            LogUtil.e("     11111", "updateUiMode")
            return
        }
        if (!firstShowUI && this.uiMode == mode) {
            LogUtil.e("     33333", "updateUiMode")
            return
        }
        // Cleared before showTop, so only the very first call skips both guards.
        if (firstShowUI) firstShowUI = false
        this@StoveAdvanceActivity.uiMode = mode
        showTop(mode)
    }

    private fun showTop(mode: StoveActivity.UiMode) {
        LogUtil.i(" ->showTop $mode", "updateUiMode")
        // The old fragment is removed and the new one put in with replace in one transaction,
        // under a fixed tag.
        val transaction = supportFragmentManager.beginTransaction()
        currF?.let {
            transaction.remove(it)
        }
        val frag = DeviceTopFragment.newInstance(mode)
        transaction.replace(R.id.content_center, frag, "_DeviceTopFragment_").commit()
        currF = frag
        // The bottom actions depend on uiMode, so they are redrawn right after the layout switch,
        // using the flows' current values.
        refreshBottom()
    }

    private fun refreshBottom() {
        // Reads the current flow values directly, so the bottom row reflects the new uiMode
        // without waiting for a new emission. The cycle action is not refreshed here.
        refreshActionTitle(viewModel.caiNuanFlow.value)
        refreshActionTiming(viewModel.actionTimingFlow.value)
        refreshActionGoOut(viewModel.actionGoOutFlow.value)
    }

    override fun onResume() {
        // Runs each time the screen returns to the foreground, including after the timing or away
        // settings screens close, so OTA state and device data are requested again.
        super.onResume()
        LogUtil.e("jump onResume:${StoveActivity.timeUse}ms", "_xpl_")
        viewModel.sendIntent(StoveContract.Intent.LoadOta)
        viewModel.sendIntent(StoveContract.Intent.StartLoadData)
    }

    /**
     * 底部的一键预热
     */
    private fun refreshActionCycle(uiStatus: UiStatus, value: Boolean, support: Boolean, device: StoveDevice) {
        // Which variant is drawn depends on the device: G1 hides the action, E3 and unknown models
        // show the cycle label and icons, and E1 shows the preheat label with cruise icons. For
        // E1, support is forced to true, so only the uiMode check can hide it.
        LogUtil.e("support =$support", "refreshCycle")
        val view = findViewById<View>(R.id.device_action_pre_heat)
        view.visibility = View.VISIBLE
        val tvCirculation = findViewById<TextView>(R.id.device_action_pre_heat_name)
        val ivCirculation = findViewById<ImageView>(R.id.device_action_action_pre_heat_icon)
        if (device.device.isG1()) {
            view.visibility = View.GONE
        } else if (device.device.isE3()) {
            view.visibility = View.VISIBLE
            tvCirculation.text = "一键循环"
            refreshActionCycle1(ivCirculation, uiStatus, tvCirculation, this, view, value)
            // The visibility set above is overwritten here: the action stays visible only in the
            // RIGHT layout and when support is true.
            refreshActionCycleCheckVisibility(this, view, support)
        } else if (device.device.isE1()) {
            view.visibility = View.VISIBLE
            tvCirculation.text = "一键预热"
            refreshActionCycle2(ivCirculation, uiStatus, tvCirculation, this, view, value)
            refreshActionCycleCheckVisibility(this, view, true)
        } else {
            view.visibility = View.VISIBLE
            tvCirculation.text = "一键循环"
            refreshActionCycle1(ivCirculation, uiStatus, tvCirculation, this, view, value)
            refreshActionCycleCheckVisibility(this, view, support)
        }
    }

    /**
     * The boolean passed in as support is the cycle's on/off value; when powered on, true picks
     * the selected icon and false the normal one.
     */
    private fun refreshActionCycle1(
            view: ImageView,
            it: UiStatus,
            tvCirculation: TextView,
            context: StoveAdvanceActivity,
            view2: View,
            support: Boolean
    ) {
        // Each branch sets the text colour and whether the view is enabled, then yields the
        // drawable id. Offline gives the disabled icon, while powered-off keeps the normal icon
        // but still disables the view.
        val id = when (it) {
            UiStatus.OffLine -> {
                tvCirculation.setTextColor(context.colors.third)
                view2.isEnabled = false;R.drawable.device_detail_mode_preheat_dis
            }
            UiStatus.PowerOff -> {
                tvCirculation.setTextColor(context.colors.third)
                view2.isEnabled = false;R.drawable.device_detail_mode_preheat_nor
            }
            UiStatus.PowerOn -> {
                tvCirculation.setTextColor(context.colors.first).also {
                    view2.isEnabled = true
                }
                if (support) R.drawable.device_detail_mode_preheat_sel else R.drawable.device_detail_mode_preheat_nor
            }
        }
        view.setImageResource(id)
    }

    private fun refreshActionCycle2(
            view: ImageView,
            it: UiStatus,
            tvCirculation: TextView,
            context: StoveAdvanceActivity,
            view2: View,
            support: Boolean
    ) {
        // Same pattern as refreshActionCycle1 with the cruise icon set. Offline and powered-off
        // both show the disabled icon and disable the view.
        val id = when (it) {
            UiStatus.OffLine -> {
                tvCirculation.setTextColor(context.colors.third)
                view2.isEnabled = false;R.drawable.e3_control_icon_mode_cruise_dis
            }
            UiStatus.PowerOff -> {
                tvCirculation.setTextColor(context.colors.third)
                view2.isEnabled = false;R.drawable.e3_control_icon_mode_cruise_dis
            }
            UiStatus.PowerOn -> {
                view2.isEnabled = true
                tvCirculation.setTextColor(context.colors.first)
                if (support) R.drawable.e3_control_icon_mode_cruise_sel else R.drawable.e3_control_icon_mode_cruise_nor
            }
        }
        view.setImageResource(id)
    }

    private fun refreshActionCycleCheckVisibility(context: StoveAdvanceActivity, view: View, support: Boolean) {
        LogUtil.e("checkVisibility", "cccccc")
        // Example: with uiMode LEFT the action is hidden even when supported; with RIGHT and
        // support false it is also hidden.
        val checkVisibility = context.uiMode == StoveActivity.UiMode.RIGHT && support
        if (checkVisibility) {
            LogUtil.e("     checkVisibility true", "cccccc")
            view.visibility = View.VISIBLE
        } else {
            LogUtil.e("     checkVisibility false", "cccccc")
            view.visibility = View.GONE
        }
    }

    /**
     * 预约状态更新
     */
    private fun refreshActionGoOut(stastus: Triple<UiStatus, Pair<Boolean, Boolean>, Boolean>?) {
        // The Triple holds the status, (isG1, isE1) and whether away mode is active, which picks
        // the selected icon while powered on.
        if (stastus == null) return
        val calculated = stastus.third
        val status = stastus.first
        val isG1 = stastus.second.first
        val isE1 = stastus.second.second
        val view = findViewById<TextView>(R.id.device_action_appointment_name)
        val view2 = findViewById<ImageView>(R.id.device_action_appointment_icon)
        val view3 = findViewById<View>(R.id.device_action_appointment)
        // Offline and powered-off disable the action and show the disabled icon. While powered on
        // it is enabled, and only the icon shows whether away mode is on.
        if (status == UiStatus.OffLine) {
            view.setTextColor(colors.third)
            view3.isEnabled = false
            view2.setImageResource(R.drawable.e3_control_icon_mode_out_dis)
        } else if (status == UiStatus.PowerOff) {
            view.setTextColor(colors.third)
            view3.isEnabled = false
            view2.setImageResource(R.drawable.e3_control_icon_mode_out_dis)
        } else if (status == UiStatus.PowerOn) {
            view3.isEnabled = true
            if (calculated) {
                view.setTextColor(colors.first)
                view2.setImageResource(R.drawable.e3_control_icon_mode_out_sel)
            } else {
                view.setTextColor(colors.first)
                view2.setImageResource(R.drawable.e3_control_icon_mode_out_nor)
            }
        }
        LogUtil.e("isG1 $isG1 isE1:$isE1 ui:$uiMode", "_stove_")
        // G1 always hides the action; every other model hides it in the RIGHT layout and shows it
        // in LEFT.
        if (isG1) {
            view3.visibility = View.GONE
        } else if (isE1) {
            /**
             * 是E1并且是卫浴模式。固定隐藏。
             */
            if (uiMode == StoveActivity.UiMode.RIGHT) {
                view3.visibility = View.GONE
            } else {
                view3.visibility = View.VISIBLE
            }
        } else {
            if (uiMode == StoveActivity.UiMode.RIGHT) {
                view3.visibility = View.GONE
            } else {
                view3.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 是否开启定时
     */
    private fun refreshActionTiming(status: Triple<UiStatus, Boolean, Boolean>?) {
        // The second value of the Triple picks the selected or normal icon while powered on; the
        // third value is read but does not change the display.
        if (status == null) return
        val support = status.second
        val status1 = status.first
        val calculated = status.third
        val view = findViewById<View>(R.id.device_action_clock)
        view.visibility = View.VISIBLE
        val view1 = findViewById<TextView>(R.id.device_action_circulation_name)
        val view2 = findViewById<ImageView>(R.id.device_action_circulation_icon)
        // Offline and powered-off disable the clock action and show its disabled icon.
        if (status1 == UiStatus.OffLine) {
            view.isEnabled = false
            view1.setTextColor(colors.third)
            view2.setImageResource(R.drawable.e3_control_icon_mode_timing_dis)
        } else if (status1 == UiStatus.PowerOff) {
            view.isEnabled = false
            view1.setTextColor(colors.third)
            view2.setImageResource(R.drawable.e3_control_icon_mode_timing_dis)
        } else if (status1 == UiStatus.PowerOn) {
            view.isEnabled = true
            if (support) {
                view1.setTextColor(colors.first)
                view2.setImageResource(R.drawable.e3_control_icon_mode_timing_sel)
            } else {
                view1.setTextColor(colors.first)
                view2.setImageResource(R.drawable.e3_control_icon_mode_timing_nor)
            }
        }
        // The visibility set earlier is overwritten here, so the action depends only on the
        // layout: hidden in RIGHT, visible in LEFT.
        if (uiMode == StoveActivity.UiMode.RIGHT) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
        }
    }

    private fun refreshPower(uiStatus: UiStatus, shotOff: Boolean) {
        // The look of the power button follows the status: offline and powered-on show the
        // shutdown background and icon, and powered-off shows the power-on look with the accent
        // colour.
        val close: View = findViewById(R.id.device_shut_off_back)
        val closeIcon: ImageView = findViewById(R.id.device_on_off_icon)
        val closeName: TextView = findViewById(R.id.device_on_off_name)
        if (uiStatus == UiStatus.OffLine) {
            close.setBackgroundResource(R.drawable.bg_device_off)
            closeIcon.setImageResource(R.drawable.power_shutdown)
            closeName.setTextColor(resources.getColor(R.color.color_text_h1))
        } else if (uiStatus == UiStatus.PowerOff) {
            close.setBackgroundResource(R.drawable.bg_device_on)
            closeIcon.setImageResource(R.drawable.power_on)
            closeName.setTextColor(resources.getColor(R.color.color_red_app_80))
        } else if (uiStatus == UiStatus.PowerOn) {
            close.setBackgroundResource(R.drawable.bg_device_off)
            closeIcon.setImageResource(R.drawable.power_shutdown)
            closeName.setTextColor(resources.getColor(R.color.color_text_h1))
        }

        // The label is chosen from the boolean alone, separately from the status-based styling
        // above.
        if (shotOff) {
            closeName.setText(R.string.device_op_off)
        } else {
            closeName.setText(R.string.device_op_on)
        }
    }

    /**
     * An empty message hides the banner with INVISIBLE. Every call replaces the banner's click
     * listener, and the default callback does nothing. isError picks the pink/red colours and
     * shows the error icon and arrow; otherwise the colours are blue and both are hidden.
     */
    private fun refreshTips(msg: String, isError: Boolean = true, info: () -> Unit = {}) {
        val contentTips = findViewById<View>(R.id.content_tips)
        contentTips.visibility = when (msg.isEmpty()) {
            true -> View.INVISIBLE
            false -> View.VISIBLE
        }
        val tipsColor = resources.getColor(if (isError) R.color.pink else R.color.color_blue_app_80)
        contentTips.setBackgroundColor(tipsColor)
        contentTips.setOnClickListener {
            info()
        }
        findViewById<TextView>(R.id.device_tips).apply {
            text = msg
            setTextColor(resources.getColor(if (isError) R.color.color_red_app else R.color.color_blue_app))
        }
        findViewById<View>(R.id.iv_tips).visibility = when (isError) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        findViewById<TextView>(R.id.right).visibility = when (isError) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    private fun errorAndTips(viewModel: StoveAdvanceViewModel) {
        // One-off effects from the view model. Start events set mSetting, and Complete, Success or
        // Fail clear it. Only Complete events close the loading indicator, and Fail events also
        // show the message as a toast.
        viewModel.effect
                .flowWithLifecycle(lifecycle)
                .onEach {
                    when (it) {
                        StoveContract.Effect.InitMqtt.Complete -> {
                            dismissLoading();mSetting = false
                        }
                        is StoveContract.Effect.InitMqtt.Fail -> {
                            toast(it.msg);mSetting = false
                        }
                        StoveContract.Effect.InitMqtt.Start -> {
                            mSetting = true
                        }
                        is StoveContract.Effect.InitMqtt.Success -> {
                            mSetting = false
                        }
                        StoveContract.Effect.Load.Complete -> {
                            dismissLoading();mSetting = false
                        }
                        is StoveContract.Effect.Load.Fail -> {
                            toast(it.msg);mSetting = false
                        }
                        is StoveContract.Effect.Load.Start -> {
                            mSetting = true
                        }
                        is StoveContract.Effect.Load.Success -> {
                            mSetting = false
                        }
                        StoveContract.Effect.Set.Complete -> {
                            dismissLoading();mSetting = false
                        }
                        is StoveContract.Effect.Set.Fail -> {
                            CurrentStoveDeviceX.se("fail :${it.msg}");toast(it.msg);mSetting = false
                        }
                        is StoveContract.Effect.Set.Start -> {
                            mSetting = true
                        }
                        is StoveContract.Effect.Set.Success -> {
                            mSetting = false
                        }
                        is StoveContract.Effect.SetMode.Skip2SetM1 -> {
                            // Opens the timing editor for M1 with the device's current timing, or
                            // a default Timing when none exists; the last argument is true only
                            // when the timing flow's second value is true. The result is handled
                            // in contractM1.
                            val device = viewModel.deviceFlow.value ?: return@onEach
                            val timing = device.tslGetter().tryGetTiming() ?: Timing()
                            contractM1.launch(TimingSetActivity.createIntent(this, timing, TimingUIMode.M1, viewModel.actionTimingFlow.value?.second == true))
                            mTimingModeSelectDialog?.dismiss()
                        }
                        is StoveContract.Effect.SetMode.Skip2SetM2 -> {
                            // Same as the M1 branch but for M2, whose result is handled by
                            // contractM2.
                            val device = viewModel.deviceFlow.value ?: return@onEach
                            val timing = device.tslGetter().tryGetTiming() ?: Timing()
                            contractM2.launch(TimingSetActivity.createIntent(this, timing, TimingUIMode.M2, viewModel.actionTimingFlow.value?.second == true))
                            mTimingModeSelectDialog?.dismiss()
                        }
                        is StoveContract.Effect.SetMode.StartSetStoveModeForWinterOrSummer -> {
                            // The view model's request to change winter or summer mode goes
                            // through checkBeforeDoAction first, so no set intent is sent while
                            // offline, faulted or without network.
                            val device = viewModel.deviceFlow.value ?: return@onEach
                            device.tslGetter().tryGetPowerState()
                            if (!checkBeforeDoAction()) return@onEach
                            viewModel.sendIntent(StoveContract.Intent.StartSet.StartSetMode(it.mode))
                        }
                        StoveContract.Effect.SetMode.Skip2SetGoOut -> {
                            // Opens the away-mode editor with the device's current away hour; the
                            // result is handled in contractGoOut.
                            val device = viewModel.deviceFlow.value ?: return@onEach
                            val data = device.tslGetter().tryGetGoOut()
                            contractGoOut.launch(GoOutSetActivity.createIntent(this, data.hour))
                            mGoOutModeSelectDialog?.dismiss()
                        }
                        is StoveContract.Effect.AlertEffect -> {
                        }
                        StoveContract.Effect.LoadGoOutModeEffect.Complete -> {
                            dismissLoading()
                        }
                        is StoveContract.Effect.LoadGoOutModeEffect.Fail -> {
                        }
                        // Loading is shown at Start and closed at Complete. A Fail leaves the
                        // loading view to be closed by Complete, and Success opens the away-mode
                        // choice dialog.
                        StoveContract.Effect.LoadGoOutModeEffect.Start -> {
                            showLoading()
                        }
                        is StoveContract.Effect.LoadGoOutModeEffect.Success -> {
                            showGoOutModeDialog(it.hour)
                        }
                        is StoveContract.Effect.OnUiModeChangedEffect -> {
                            // A layout change from the top fragment counts as user-driven
                            // (fromUser = true), so it switches even when the device is not
                            // powered on. When the away flow has no value yet, the status falls
                            // back to OffLine.
                            val status = viewModel.actionGoOutFlow.value?.first ?: UiStatus.OffLine
                            updateUiMode(status, it.uiMode, true, "DeviceTopFragment")
                            refreshBottom()
                            viewModel.refreshDevice()
                        }
                    }
                }
                .launchIn(lifecycleScope)

        // Turns each analysed device state into an alert. Each state first closes the alerts of
        // the other kinds, then shows its own only when none of that kind is open and its time
        // window has passed, or when notifyCanAlert allows it.
        viewModel.analysisDeviceStateFlow
                .flowWithLifecycle(lifecycle)
                .onEach { its ->
                    // true when no earlier alert was recorded or the recorded one is older than a day
                    fun checkOffset(f: AlertErrorInfo?, tag: String): Boolean {
                        if (f == null) {
                            LogUtil.i("     ->analysisDeviceState $tag", TAG)
                            return true
                        } else {
                            val currentTimeMillis = System.currentTimeMillis()
                            LogUtil.i("     ->analysisDeviceState $tag offset:${currentTimeMillis - f.time}", TAG)
                            // The window is 24 hours, 86,400,000 ms. Example: an alert stored 25
                            // hours ago gives an offset of 90,000,000 ms, so this returns true;
                            // one stored 3 hours ago returns false.
                            if (currentTimeMillis - f.time > 1000 * 60 * 60 * 24L) {
                                return true
                            }
                            return false
                        }
                    }
                    // Read before the flag is updated, so this state uses the old value; the
                    // update is made each time a state arrives.
                    val notifyCanAlert = StoveViewModel.canAlertFromNotifyMessage()
                    StoveViewModel.updateHasAlertFromNotifyTrue()
                    // Taken before the when, so the dismiss calls inside a branch do not change
                    // what these values say.
                    val hasAlertBaoYang = isBaoYangShowing()
                    val hasAlertBuShui = isBushuiShowing()
                    val hasAlertFangDong = isFandDongShowing()
                    when (its) {
                        is StoveViewModel.DeviceAnalysisState.Error.BaoYang -> {
                            dismissTips()
                            dismissOffline()
                            if (hasAlertBaoYang) return@onEach
                            val errorCode = getIntCode(its)
                            val maintenance = its.maintenance
                            // The maintenance value is put into the localized format string. The
                            // banner is set before the dialog check, so it shows even when the
                            // dialog is held back by the daily limit.
                            val msg = getString(R.string.tips_fault_baoyang_).format(maintenance)
                            refreshTips(msg, true) {
                                onBaoYangTipClick(this, errorCode)
                            }
                            val errorLocal = UserHolder.tryGetErrorForStove(its.deviceId, errorCode)
                            // Recording the alert time before showing starts a new 24-hour window
                            // for this device and code.
                            if (checkOffset(errorLocal, "检查故障errorCode:$errorCode") || notifyCanAlert) {
                                UserHolder.addOrUpdateErrorForStove(AlertErrorInfo(its.deviceId, 0, errorCode, System.currentTimeMillis()))
                                _errorBaoYangDialog = StoveDialogs.alertBaoYang(this, msg, {
                                    errorBaoYangOk(this)
                                }, {
                                    errorBaoYangCancel(this)
                                })
                            }
                        }
                        is StoveViewModel.DeviceAnalysisState.Tips.BuSHui -> {
                            dismissOffline()
                            dismissError()
                            if (hasAlertBuShui) return@onEach
                            val lastBushui = UserHolder.getLastBushui(its.deviceId)
                            val currentTimeMillis = System.currentTimeMillis()
                            // With no stored record the time is 0, so the offset is the full
                            // current epoch time and the alert is shown. Example: a refill alert
                            // 30 minutes ago gives 1,800,000 ms, under the one-hour window of
                            // 3,600,000 ms, so it is skipped.
                            val time = lastBushui?.time ?: 0L
                            val offset = currentTimeMillis - time
                            LogUtil.i("     ->analysisDeviceState 检查补水offset=$offset", TAG)
                            // This uses the captured notifyCanAlert, read before
                            // updateHasAlertFromNotifyTrue ran.
                            if (offset > 1000 * 60 * 60 || notifyCanAlert) {
                                alertErrorForShuiYaReal(its.deviceId)
                            }
                        }
                        is StoveViewModel.DeviceAnalysisState.Tips.FangDong -> {
                            dismissOffline()
                            dismissError()
                            if (hasAlertFangDong) return@onEach
                            val lastFangDong = UserHolder.getLastFangdong(its.deviceId)
                            val currentTimeMillis = System.currentTimeMillis()
                            val time = lastFangDong?.time ?: 0L
                            // Same one-hour rule as the refill alert, based on the last antifreeze
                            // alert time stored for this device.
                            if (currentTimeMillis - time > 1000 * 60 * 60 || notifyCanAlert) {
                                alertErrorForFangdongReal(its.deviceId)
                            }
                        }
                        is StoveViewModel.DeviceAnalysisState.Error.Other -> {
                            dismissTips()
                            dismissOffline()
                            // Other faults have no is-showing check; alertErrorReal closes any
                            // open fault dialog before it opens a new one, so a repeated fault
                            // replaces the dialog rather than stacking.
                            val errorCode = getIntCode(its)
                            val code = "%02d".format(errorCode)
                            val msg = "故障代码$code"
                            val errorLocal = UserHolder.tryGetErrorForStove(its.deviceId, errorCode)
                            // A missing record passes at once; otherwise the 24-hour check or the
                            // notify flag decides.
                            if (errorLocal == null || checkOffset(errorLocal, "检查故障errorCode:$errorCode") || notifyCanAlert) {
                                UserHolder.addOrUpdateErrorForStove(AlertErrorInfo(its.deviceId, 0, errorCode, System.currentTimeMillis()))
                                alertErrorReal(msg)
                            }
                        }
                        StoveViewModel.DeviceAnalysisState.Normal -> {
                            LogUtil.i("     ->analysisDeviceState Normal", TAG)
                            // A normal state closes every alert kind.
                            dismissOffline()
                            dismissError()
                            dismissTips()
                        }
                        StoveViewModel.DeviceAnalysisState.OfflineState -> {
                            dismissTips()
                            dismissError()
                            // Guarded by the job's state, so repeated offline states do not open a
                            // second offline dialog.
                            if (!isOffLineShowing()) {
                                alertOffline()
                            }
                        }
                        // Shutdown and NAN leave open dialogs and banners as they are.
                        StoveViewModel.DeviceAnalysisState.ShutDown -> {

                        }
                        StoveViewModel.DeviceAnalysisState.NAN -> {

                        }
                        is StoveViewModel.DeviceAnalysisState.Tips.NormalBaoYang -> {
                            dismissTips()
                            dismissOffline()
                            if (hasAlertBaoYang) return@onEach
                            // Same flow as the fault-maintenance branch, but the value comes from
                            // its.value, no banner is set, and the buttons call the
                            // normal-maintenance handlers.
                            val errorCode = getIntCode(its)
                            val maintenance = its.value
                            val msg = getString(R.string.tips_fault_baoyang_).format(maintenance)
                            val errorLocal = UserHolder.tryGetErrorForStove(its.deviceId, errorCode)
                            if (checkOffset(errorLocal, "检查故障errorCode:$errorCode") || notifyCanAlert) {
                                UserHolder.addOrUpdateErrorForStove(AlertErrorInfo(its.deviceId, 0, errorCode, System.currentTimeMillis()))
                                _errorBaoYangDialog = StoveDialogs.alertBaoYang(this, msg, {
                                    errorNormalBaoYangOk(this)
                                }, {
                                    errorNormalBaoYangCancel(this)
                                })
                            }
                        }
                    }
                }
                .launchIn(lifecycleScope)
    }

    private fun isOffLineShowing(): Boolean {
        // True while the coroutine that awaits the offline dialog is running.
        return _errorOfflineDialogJob?.isActive == true
    }

    private fun isErrorShowing(): Boolean {
        // Each check uses the dialog's own isShowing, so a dialog closed by the user counts as not
        // showing even when its reference is still set.
        return _errorDialog?.isShowing == true
    }

    private fun isBaoYangShowing(): Boolean {
        return _errorBaoYangDialog?.isShowing == true
    }

    private fun isBushuiShowing(): Boolean {
        return _errorBuSHuiDialog?.isShowing == true
    }

    private fun isFandDongShowing(): Boolean {
        return _errorFangDoingDialog?.isShowing == true
    }

    internal fun tryGetDevice(): StoveDevice? {
        // The latest device snapshot from the view model, or null before the first load.
        return viewModel.deviceFlow.value
    }

    internal fun preCallPhone() {
        // Requests the call permission first; callRequestPermission places the call only if it is
        // granted.
        callRequestPermission.launch(Manifest.permission.CALL_PHONE)
    }

    private fun dismissOffline() {
        // Cancelling the job ends the coroutine waiting on the offline dialog; the reference is
        // cleared so isOffLineShowing turns false.
        _errorOfflineDialogJob?.cancel()
        _errorOfflineDialogJob = null
    }

    private fun dismissTips() {
        // Closes the refill and antifreeze dialogs and drops their references.
        _errorBuSHuiDialog?.dismiss();_errorBuSHuiDialog = null
        _errorFangDoingDialog?.dismiss();_errorFangDoingDialog = null
    }

    private fun dismissError() {
        // Closes both maintenance and generic fault dialogs.
        _errorBaoYangDialog?.dismiss();_errorBaoYangDialog = null
        _errorDialog?.dismiss();_errorDialog = null
    }

    private fun alertErrorForShuiYaReal(deviceId: String) {
        // The time is recorded when the dialog is shown, which starts the one-hour window used in
        // the refill branch.
        UserHolder.addOrUpdateLastBushui(deviceId)
        // The first callback clears the reference and asks for a fresh analysis, which may bring
        // the alert back if the condition remains; the second asks to place a phone call.
        _errorBuSHuiDialog = StoveDialogs.alertBushui(this, {
            checkErrorInternal()
            _errorBuSHuiDialog = null
        }, {
            preCallPhone()
        })
    }

    private fun alertErrorForFangdongReal(deviceId: String) {
        // Same pattern as the refill alert, with the antifreeze time record and dialog.
        UserHolder.addOrUpdateLastFangDong(deviceId)
        _errorFangDoingDialog = StoveDialogs.alertFangdong(this, {
            _errorFangDoingDialog = null
            checkErrorInternal()
        }, {
            preCallPhone()
        })
    }

    internal fun checkErrorInternal() {
        // Asks the view model to analyse the device again; the result arrives through
        // analysisDeviceStateFlow.
        viewModel.refreshAnalysisDeviceState()
    }

    private fun alertErrorReal(msg: String) {
        // Any open fault dialog is closed first, so only one is shown at a time.
        _errorDialog?.dismiss()
        _errorDialog = null
        // Confirming clears both the dialog and the pending pop-up reference and triggers a fresh
        // analysis; the other button starts the call-permission flow.
        _errorDialog = StoveDialogs.alertError(this, msg, {
            _errorDialog = null
            _tempPoPop = null
            checkErrorInternal()
        }, {
            preCallPhone()
        })
    }

    private fun alertOffline() {
        LogUtil.i("alertOffline", "_alert_xpl")
        // Launched in lifecycleScope, so it is cancelled with the activity. When the dialog
        // returns true in its second value the screen closes; otherwise the device state is
        // checked again.
        _errorOfflineDialogJob = lifecycleScope.launch {
            val pair = alertDeviceOffLine(this@StoveAdvanceActivity)
            if (pair.second) {
                finish()
            } else {
                checkErrorInternal()
            }
        }
    }

    private fun hideTips() {
        // Hides the banner with INVISIBLE, keeping its space, the same as refreshTips with an
        // empty message.
        findViewById<View>(R.id.content_tips).visibility = View.INVISIBLE
    }

    /**
     * Gate for every user action. Checks run in order: no device returns false silently; then no
     * network, a positive fault code and an offline device each show a toast and return false.
     * Only when all pass does it return true.
     */
    internal fun checkBeforeDoAction(): Boolean {
        val device = viewModel.deviceFlow.value ?: return false
        if (!WifiHelper.isNetworkAvailable(App.CONTEXT)) {
            toast("当前无网络，请检查你的网络设置")
            return false
        }
        val errorCode = device.tslGetter().tryGetErrorCode()
        if (errorCode > 0) {
            toast(getString(R.string.toast_device_error_no_op))
            return false
        }
        val status = viewModel.deviceFlow.value?.device?.onLine
        if (status == Online.Off) {
            toast("设备离线")
            return false
        }
        return true
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity is started,
     * as the activity-result API requires.
     */
    private val contractM1 = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) {
        val device = viewModel.deviceFlow.value ?: return@registerForActivityResult
        // The result is used only if the device is still in M1 timing mode; otherwise it is
        // ignored.
        val uiMode = device.tslGetter().tryGetTimingUIMode()
        TuoBangTimingTag.add("", "预约设置 检查当前设置模式是M1 $uiMode ")
        if (uiMode != TimingUIMode.M1) return@registerForActivityResult
        TuoBangTimingTag.add("", "预约设置 检查当前设置模式是M1   : 是！")
        // The editor returns the timing as JSON under "_times_". A missing result becomes an empty
        // string, and a null parse ends the handler without sending anything.
        val timeText = it?.data?.extras?.getString("_times_") ?: ""
        LogUtil.e("z contractM1 times=$timeText", "--set--")
        val times = Timing.fromJson(timeText)
        times ?: return@registerForActivityResult
        setTimingMode(TimingUIMode.M1, times)
    }

    /**
     * Same handling as contractM1, applied only while the device is in M2 timing mode.
     */
    private val contractM2 = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) {
        val device = viewModel.deviceFlow.value ?: return@registerForActivityResult
        val uiMode = device.tslGetter().tryGetTimingUIMode()
        TuoBangTimingTag.add("", "预约设置 检查当前设置模式是M2 $uiMode ")
        if (uiMode != TimingUIMode.M2) return@registerForActivityResult
        TuoBangTimingTag.add("", "预约设置 检查当前设置模式是M2   : 是！")
        val timeText = it?.data?.extras?.getString("_times_") ?: ""
        LogUtil.e("z contractM2 times=$timeText", "--set--")
        val times = Timing.fromJson(timeText)
        times ?: return@registerForActivityResult
        setTimingMode(TimingUIMode.M2, times)
    }

    private val contractGoOut = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) {
        val device = viewModel.deviceFlow.value ?: return@registerForActivityResult
        // The new hour is applied only while the heating mode includes away mode, alone or with
        // scheduling.
        val mode = device.tslGetter().tryGetStovePropertyHeatingMode()
        TuoBangTimingTag.add("", "外出设置 检查当前预约是否开启 $mode ")
        if ((mode == HeatingMode.GoOut.mode || mode == HeatingMode.YuYueAndGoOut.mode)) {
            TuoBangTimingTag.add("", "外出设置 检查当前预约是否开启 ：是开启的 ")
            val extras = it?.data?.extras ?: return@registerForActivityResult
            // Bundle.getInt returns 0 when "_hour_" is absent. The device's current away data is
            // copied with only the hour replaced.
            val hour = extras.getInt("_hour_")
            LogUtil.e("z goOut=$hour", "--set--")
            val goOutData = device.tslGetter().tryGetGoOut().copy(hour = hour)
            setGoOut(goOutData)
        }
    }

    private fun setTimingMode(mode: TimingUIMode, timing: Timing) {
        // The pair is (M1 open, M2 open): M1 gives true/false, M2 false/true, and CLOSE
        // false/false. applyOpen puts these flags into the timing before it is sent.
        val pair = when (mode) {
            TimingUIMode.CLOSE -> false to false
            TimingUIMode.M1 -> true to false
            TimingUIMode.M2 -> false to true
        }
        val times = timing.applyOpen(pair.first, pair.second)
        viewModel.sendIntent(StoveContract.Intent.SetTimingFromSetting(
                mode,
                times
        ))
    }

    private fun setGoOut(goOutMode: GoOutData) {
        // Sends the edited away data to the view model as a set-from-settings intent.
        val setting = StoveContract.Intent.SetGoOutFromSetting(goOutMode)
        viewModel.sendIntent(setting)
    }

    /**
     * The permission result decides the outcome: granted places the call through
     * ErrorInfoActivity, denied shows a toast pointing to the app's permission settings.
     */
    @SuppressLint("MissingPermission")
    private val callRequestPermission = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            ErrorInfoActivity.callRightNow(this, "400-000-0000")
        } else {
            toast("请到应用权限打开拨打电话权限")
        }
    }

    /**
     * Loaded once on first use: first is the primary text colour, used for enabled and powered-on
     * views; second is the secondary colour; third is used for offline and powered-off views.
     */
    private val colors: Triple<Int, Int, Int> by lazy {
        val h1 = resources.getColor(R.color.color_text_h1)
        val h2 = resources.getColor(R.color.color_text_h2)
        val h3 = resources.getColor(R.color.color_text_h3)
        Triple(h1, h2, h3)
    }

    private fun showGoOutModeDialog(goOutData: GoOutData) {
        // The dialog is kept in mGoOutModeSelectDialog so the Skip2SetGoOut effect can close it.
        val dialog = GoOutModeSelectDialog.newInstance(goOutData)
        dialog.show(supportFragmentManager, "_GoOutModeSelectDialog_")
        mGoOutModeSelectDialog = dialog
    }

    private fun showMask(show: Boolean) {
        LogUtil.d("show = $show", "showMask")
        // Showing replaces any fragment in the mask container; hiding removes the fragment last
        // stored.
        if (show) {
            val fragment = MaskFragment.newInstance()
            _maskFragment = fragment
            supportFragmentManager.beginTransaction()
                    .replace(R.id.mask, fragment, "showMask")
                    .commit()
        } else {
            _maskFragment?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
        }
        // The grey filter on the whole content follows the mask state and is applied on the UI
        // thread.
        runOnUiThread {
            val viewById = findViewById<View>(R.id.all_content)
            GreyUtils.initGrayView(viewById, show)
        }
    }

    // ------
    // Click and tip callbacks of initView / initViewModel / errorAndTips.
    // ------
    private fun onStoveTitleBackClick(activity: StoveAdvanceActivity) {
        // The back arrow closes this screen.
        activity.finish()
    }

    private fun onStoveTitleRightClick(activity: StoveAdvanceActivity) {
        // The product key comes from the shared current device in StoveViewModel, not from this
        // view model's flow; if it is null, the tap does nothing.
        val device = StoveViewModel.currentStoveDeviceX.currentStoveDevice?.device
        val key = device?.parseProduct()?.key
        if (key != null) {
            // 跳转更多页面
            StoveMoreActivity.jump(activity, key)
        }
    }

    private fun onActionTimingDataClick(activity: StoveAdvanceActivity) {
        // 已离线不处理
        if(!debugPointForDeleteOffLineCheck(OfflineCheckMock, OfflineCheck(activity)) ) {
            // 定时弹框
            val device = activity.viewModel.deviceFlow.value
            // The dialog opens with the device's current timing UI mode; with no device loaded,
            // nothing happens.
            if (device != null) {
                val tslData = device.tslGetter().tryGetTimingUIMode()
                activity.mTimingModeSelectDialog = TimingModeSelectDialog.newInstance(tslData).apply {
                    this.show(activity.supportFragmentManager, "_TimingDialog_")
                }
            }
        }
    }

    private fun onActionGoOutDataClick(activity: StoveAdvanceActivity) {
        // The load intent is sent only when the check lambda returns false, which here means
        // checkBeforeDoAction passed. The away dialog itself opens from the
        // LoadGoOutModeEffect.Success effect.
        if (!debugPointForDeleteOffLineCheck({ false }) {
                    !activity.checkBeforeDoAction()
                }) {
            activity.viewModel.sendIntent(StoveContract.Intent.LoadGoOutTime)
        }
    }

    private fun onActionCycleDataClick(activity: StoveAdvanceActivity) {
        // Works only when the action checks pass and the layout is not LEFT. If tryGetCycleCanOpen
        // returns true, a toast is shown instead; otherwise the cycle is set to the opposite of
        // its current value.
        if (activity.checkBeforeDoAction() && activity.uiMode != StoveActivity.UiMode.LEFT) {
            val device = activity.viewModel.deviceFlow.value
            if (device != null) {
                if (device.tslGetter().tryGetCycleCanOpen()) {
                    activity.toast("卫浴工作/燃烧中，无法开启")
                } else {
                    val cycle = device.tslGetter().tryGetCycle()
                    activity.viewModel.sendIntent(StoveContract.Intent.StartSetCycle(!cycle))
                }
            }
        }
    }

    private fun onModeClick(activity: StoveAdvanceActivity) {
        // Opens the mode choice dialog with the device's current mode. Nothing happens when the
        // checks fail, the device or getter is missing, or the mode is null.
        if (activity.checkBeforeDoAction()) {
            val device = activity.viewModel.deviceFlow.value
            if (device != null) {
                val getter: StoveTslGetter? = device.tslGetter()
                if (getter != null) {
                    val mode = getter.tryGetMode()
                    if (mode != null) {
                        ModeSelectDialog.newInstance(mode)
                                .show(activity.supportFragmentManager, "_ModeSelectDialog_")
                    }
                }
            }
        }
    }

    private fun onPowerDataClick(activity: StoveAdvanceActivity) {
        // Sends the opposite of the current power state, so a powered-on device is asked to switch
        // off and the other way round.
        if (activity.checkBeforeDoAction()) {
            val device = activity.viewModel.deviceFlow.value
            if (device != null) {
                val getter: StoveTslGetter? = device.tslGetter()
                if (getter != null) {
                    val powerState = getter.tryGetPowerStateBooleanValue()
                    activity.viewModel.sendIntent(StoveContract.Intent.StartSet.StartSetOpen(!powerState))
                }
            }
        }
    }

    /**
     * Each of these builds its action object with this activity and the given code, then invokes
     * it at once.
     */
    private fun onFaultTipClick(activity: StoveAdvanceActivity, value: Int) = FaultTipClickAction(activity, value)()

    private fun onBaoYangTipClick(activity: StoveAdvanceActivity, intCode: Int) = ErrorInfoJumpAction(activity, intCode)()

    private fun errorBaoYangOk(activity: StoveAdvanceActivity) = ErrorCheckAction(activity)()

    private fun errorBaoYangCancel(activity: StoveAdvanceActivity) = ErrorCallAction(activity)()

    private fun errorNormalBaoYangOk(activity: StoveAdvanceActivity) = ErrorRecheckAction(activity)()

    private fun errorNormalBaoYangCancel(activity: StoveAdvanceActivity) = ErrorRedialAction(activity)()
}
