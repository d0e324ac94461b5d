/*
 * Drives a stove control screen: two arc bars set the heating temperature (left) and the water-out
 * temperature (right), while labels, icons and dialogs show pressure, work status, mode, power,
 * timing, go-out, cycle, faults and OTA state. Data moves one way from StoveViewModel: device
 * snapshots and the temperature, network, analysis and effect streams are collected in
 * initViewModel and painted by the refresh helpers. Taps and drags go back as StoveContract
 * intents sent through the same ViewModel. Each tap is a Flow<Unit> wrapped by one of the nested
 * Flow/FlowCollector classes, whose collector runs checkBeforeDoAction and then acts on shared
 * activity fields (_currentUiMode, _stoveMode, mSetting, dialog handles), which the refresh code
 * and the size animator also read and write. The companion's jump and the top-level
 * jumpToStoveAdvance register the device on StoveViewModel and start StoveAdvanceActivity.
 */
package com.pelralia.ns.ui.device.stove

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.MaskFragment
import com.pelralia.ns.R
import com.pelralia.ns.TuoBangTimingTag
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.clicks
import com.pelralia.ns.base.dp2px
import com.pelralia.ns.data.model.AlertErrorInfo
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.Online
import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.data.model.isE1
import com.pelralia.ns.data.model.isE3
import com.pelralia.ns.data.model.isG1
import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveMode
import com.pelralia.ns.data.module.mqtt.tsl.kv.value2pa
import com.pelralia.ns.ui.device.ErrorInfoActivity
import com.pelralia.ns.ui.device.stove.data.GoOutData
import com.pelralia.ns.ui.device.stove.data.HeatingMode
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.ui.device.stove.data.Timing
import com.pelralia.ns.ui.device.stove.data.TimingUIMode
import com.pelralia.ns.ui.device.stove.data.applyOpen
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.data.tslSetter
import com.pelralia.ns.ui.device.stove.dialog.GoOutModeSelectDialog
import com.pelralia.ns.ui.device.stove.dialog.TimingModeSelectDialog
import com.pelralia.ns.ui.device.stove.mvi.CurrentStoveDeviceX
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel.DeviceAnalysisState
import com.pelralia.ns.ui.device.stove.mvi.getIntCode
import com.pelralia.ns.ui.device.vm.PoPop
import com.pelralia.ns.wediget.GreyUtils
import com.pelralia.ns.wediget.StoveDialogs
import com.pelralia.ns.wediget.StoveProgressBar
import com.pelralia.ns.wediget.alertDeviceOffLine
import com.pelralia.ns.wediget.alertSetBuShuiTimeOut
import com.pelralia.ns.wediget.setProgressColor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.ui.device.stove.dialog.ModeSelectDialog
import com.pelralia.ns.wediget.updateWidth
import android.app.Activity
import androidx.core.os.bundleOf

/**
 * 已废弃，请使用StoveAdvanceActivity
 *
 */
@Deprecated(message = "", replaceWith = ReplaceWith("StoveAdvanceActivity"))
class StoveActivity(resId: Int = R.layout.activity_stove) : BaseActivity(resId) {

    /**
     * Activity-scoped StoveViewModel; every stream read on this screen comes from it, and the
     * nested collector classes below reach it as activity.viewModel, since nested classes may read
     * the outer class's private members.
     */
    private val viewModel: StoveViewModel by viewModels()

    /**
     * Which arc is the enlarged, active one: LEFT is the heating-temperature arc, RIGHT the
     * water-out arc. It decides which bar may be dragged, which bottom actions fade in and which
     * tap handlers act at all.
     */
    enum class UiMode {
        LEFT, RIGHT
    }


    /**
     * Order matters: initViewModel attaches every collector before the coroutines below send their
     * intents, and initView paints the powered-off, offline placeholder state that the first
     * device emission then overwrites.
     */
    override fun initialize() {
        super.initialize()
        initViewModel(viewModel)
        initView()
        lifecycleScope.launch {
            // Both calls use the zero-length size animator and each cancels the one before, so the
            // screen settles on the LEFT layout, the same side refreshStoveMode picks for Winter.
            refreshUIModeAnimator(UiMode.RIGHT, "init", false)
            refreshUIModeAnimator(UiMode.LEFT, "init", false)
        }
        lifecycleScope.launch {
            // After 120 ms the MQTT init intent is sent first and the load intent second, both
            // through viewModel.sendIntent.
            delay(120)
            initMqtt()
            // 加载数据
            autoLoadData()
            // 给配置时间
            delay(300)
        }
        // Handles the launch intent; onNewIntent repeats this for later intents delivered to the
        // same instance.
        doAlertFromNotify(intent)
    }

    private fun doAlertFromNotify(intent: Intent?) {
        // A missing extras bundle or key counts as false. The value is handed to StoveViewModel,
        // and the analysis-state collector later reads canAlertFromNotifyMessage() as fromMsg to
        // show an alert even inside its throttle windows.
        val fromNotify = intent?.extras?.getBoolean(FROM_MESSAGE) ?: false
        StoveViewModel.updateFromNotifyMessage(fromNotify)
        if (fromNotify)
            // Opening from a notification asks for an immediate state re-analysis, so the matching
            // alert does not wait for the next device update.
            checkErrorInternal()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        doAlertFromNotify(intent)
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // Runs on every resume, not only the first: these 300 ms plus the 100 ms inside
            // loadOta put the OTA check about 400 ms after the screen resumes.
            delay(300)
            loadOta()
        }
    }


    /**
     * Wires every tappable view to its handler flow and both arcs to their drag callbacks, then
     * paints the powered-off, offline placeholder state so the screen is consistent before any
     * device data arrives.
     */
    private fun initView() {
        //debug
        val debug = findViewById<View>(R.id.debug)
        // Each tap flow is wrapped by one of the private Flow<Unit> extensions at the end of this
        // class and collected in lifecycleScope, so the handlers end with the activity. The view
        // with id debug forces the LEFT layout without any checks.
        debug.clicks(500).debugClick(debug, this)
            .launchIn(lifecycleScope)


        // 左右最小值&&最大值初始化
        findViewById<TextView>(R.id.tv_left_min_temp).text = 45.toString()
        // These fixed range labels are placeholders; refreshLeftTemp and refreshRightTemp replace
        // them with the device's own floor and upper bounds once data has loaded.
        findViewById<TextView>(R.id.tv_left_max_temp).text = 80.toString()
        findViewById<TextView>(R.id.tv_right_min_temp).text = 35.toString()
        findViewById<TextView>(R.id.tv_right_max_temp).text = 48.toString()
        // 返回箭头
        val ivTitleBack = findViewById<View>(R.id.iv_title_back)
        // Back arrow: StoveFinishClickCollector calls finish().
        ivTitleBack.clicks(500).titleBackClick(ivTitleBack, this).launchIn(lifecycleScope)

        // 设置
        val imgSet = findViewById<View>(R.id.iv_right)
        // Settings icon: opens StoveMoreActivity with the product key parsed from the shared
        // current device; nothing opens when there is no device or product.
        imgSet.clicks(500).rightClick(imgSet, this).launchIn(lifecycleScope)

        // left  arc
        val arcLeft = findViewById<StoveProgressBar>(R.id.device_arc_left)
        // Tapping the left arc switches the layout to LEFT, but only when checkBeforeDoAction
        // passes and the stove's power state is 1.
        arcLeft.clicks(500).leftArcClick(arcLeft, this).launchIn(lifecycleScope)
        // Arc progress is an offset from the heating floor, so the temperature is progress plus
        // floor: with a floor of 30 and progress 25 this returns 55. With no device data yet the
        // raw progress comes back unchanged.
        val calculateLeftVal: (Int) -> Int = {
            var ret = it
            val data = viewModel.deviceFlow.value.data
            if (data != null) {
                val tsl = data.tslGetter()
                ret += tsl.tryGetCurrentHeatingTemperatureFloor()
            }
            ret
        }
        // Only the end of a drag sends a set command; intermediate positions update the number
        // alone.
        arcLeft.onActionEndListener = {
            setTempLeft(calculateLeftVal, it)
        }
        // Live readout while dragging, converted from progress with the same floor offset.
        arcLeft.onProgressChanged = {
            refreshLeftTempText(calculateLeftVal(it.toInt()))
        }
        // a drag counts only while the stove takes actions (no fault, online), as on the newer stove screen
        arcLeft.onProgressChangedPreChecker = { checkBeforeDoAction() }

        // The right arc mirrors the left one, using the water-out floor as its offset.
        val arcRight = findViewById<StoveProgressBar>(R.id.device_arc_right)
        arcRight.clicks(500).rightArcClick(arcRight, this).launchIn(lifecycleScope)
        val calculateRightVal: (Int) -> Int = {
            var ret = it
            val data = viewModel.deviceFlow.value.data
            if (data != null) {
                val tsl = data.tslGetter()
                ret += tsl.tryGetWaterOutTemperatureFloor()
            }
            ret
        }
        // The bar itself is passed along so RightTempEndListener can snap its progress to the
        // device's range before the value is sent.
        arcRight.onActionEndListener = {
            setTempRight(arcRight, calculateRightVal, it)
        }
        arcRight.onProgressChanged = {
            refreshRightTempText(calculateRightVal(it.toInt()))
        }
        // A failing check shows the fault or offline toast from checkBeforeDoAction and the drag
        // does not count.
        arcRight.onProgressChangedPreChecker = { checkBeforeDoAction() }
        //bottom
        val actionClock = findViewById<View>(R.id.device_action_clock)
        // Clock: opens the timing-mode dialog, and only while the RIGHT layout is not active.
        actionClock.clicks(500).clockClick(actionClock, this).launchIn(lifecycleScope)
        val actionEnergy = findViewById<View>(R.id.device_action_appointment)
        // Despite the local name this is the appointment view; its handler sends LoadGoOutTime,
        // and the answer arrives as LoadGoOutModeEffect.Success, which opens the go-out dialog.
        actionEnergy.clicks(500).appointmentClick(actionEnergy, this).launchIn(lifecycleScope)
        val actionPreHeat = findViewById<View>(R.id.device_action_pre_heat)
        // Pre-heat/cycle toggle, acting only while the LEFT layout is not active.
        actionPreHeat.clicks(500).preHeatClick(actionPreHeat, this).launchIn(lifecycleScope)

        //mode
        val tvMode = findViewById<View>(R.id.tv_mode)
        // Mode label: opens ModeSelectDialog preset to the device's current mode.
        tvMode.clicks(500).modeClick(tvMode, this).launchIn(lifecycleScope)

        // on/off
        val shutOff = findViewById<View>(R.id.device_shut_off_back)
        // Power button: sends StartSetOpen with the inverse of the current boolean power state.
        shutOff.clicks(500).shutOffBackClick(shutOff, this).launchIn(lifecycleScope)


        // 设备修改
        refreshTitle("")
        // A pressure of -1 is clamped to 0 before conversion, so the placeholder label reads as
        // zero rather than a negative value.
        refreshTopRight01(-1)
        // The "-" placeholder with flag 0 keeps the work-status labels visible and, since on is
        // false, painted light grey.
        refreshTopRight02(0, "-" to 0, false)
        // With _currentMode still NAN this takes the Winter branch, selects LEFT and leaves both
        // arcs undraggable because the device counts as offline.
        refreshStoveMode(StoveMode.Winter, 0, false)
        // A null device hides the cycle action entirely.
        refreshCycle(support = false, power = false, isOnLine = false, device = null)
        refreshGoOut(support = false, powerOnAndOnLine = false to false)
        refreshTiming(support = false, powerOnAndOnLine = false to false)
        // Dims the title to 0.5 until a device update reports the stove online.
        refreshOnline(isOnLine = false, first = true)
        // Greys the centre area, disables both arcs and shows the power-on style button.
        refreshPowerOn(isOpen = false, isOnLine = false, isWinterMode = true)
    }

    /**
     * Subscribes to every ViewModel stream. Each goes through flowWithLifecycle, so collection
     * stops below STARTED and resumes when the activity is started again.
     */
    private fun initViewModel(vm: StoveViewModel) {
        // The dot beside the settings icon shows only for an Upgrade result; Latest or a null
        // state hide it, and any other OtaData subtype leaves it unchanged.
        vm.otaState.flowWithLifecycle(lifecycle)
            .onEach {
                val otaData = it?.otaData
                when (otaData) {
                    is OtaData.Latest -> {
                        refreshOta(false)
                    }
                    is OtaData.Upgrade -> {
                        refreshOta(true)
                    }
                    null -> {
                        refreshOta(false)
                    }
                    else -> {}
                }
            }.launchIn(lifecycleScope)
        // Effects bracket each ViewModel operation: every Start sets mSetting, and Complete, Fail
        // or Success clears it. Complete also dismisses the loading dialog, while Fail only shows
        // a toast with the ViewModel's message.
        vm.effect.flowWithLifecycle(lifecycle)
            .onEach { stoveEffect ->
                when (stoveEffect) {

                    StoveContract.Effect.InitMqtt.Start -> {
                        mSetting = true
                    }
                    StoveContract.Effect.InitMqtt.Complete -> {
                        dismissLoading()
                        mSetting = false
                    }
                    is StoveContract.Effect.InitMqtt.Fail -> {
                        toast(stoveEffect.msg)
                        mSetting = false
                    }
                    is StoveContract.Effect.InitMqtt.Success -> {
                        mSetting = false
                    }

                    is StoveContract.Effect.Load.Start -> {
                        mSetting = true
                    }
                    is StoveContract.Effect.Load.Complete -> {
                        dismissLoading()
                        mSetting = false
                    }
                    is StoveContract.Effect.Load.Fail -> {
                        toast(stoveEffect.msg)
                        mSetting = false
                    }
                    is StoveContract.Effect.Load.Success -> {
                        mSetting = false
                    }

                    is StoveContract.Effect.Set.Start -> {
                        mSetting = true
                        // On Set.Start the device's setter is asked to check the pending actions;
                        // its boolean result lands in _settingMode through SettingModeSetter.
                        val device = tryGetDevice()
                        if (device != null) {
                            device.tslSetter()
                                ?.doSettingCheckActions(stoveEffect.actions) { success ->
                                    onSettingCheck(this@StoveActivity, success)
                                }
                        }
                    }
                    is StoveContract.Effect.Set.Success -> {
                        mSetting = false
                        stoveEffect.actions.forEach {
                        }
                    }
                    is StoveContract.Effect.Set.Fail -> {
                        CurrentStoveDeviceX.se("fail :${stoveEffect.msg}")
                        toast(stoveEffect.msg)
                        mSetting = false
                    }

                    StoveContract.Effect.Set.Complete -> {
                        dismissLoading()
                        mSetting = false
                        // After a set completes, SettingModeDelay clears _settingMode 2 seconds
                        // later, on its own coroutine so this collector is not held up.
                        lifecycleScope.launch {
                            setCompleteAction(this@StoveActivity)
                        }
                    }

                    is StoveContract.Effect.SetMode.Skip2SetM1 -> {
                        // Skip2SetM1 opens TimingSetActivity for M1 with the device's timing, or
                        // an empty Timing() if none. The yuyue flag is true when the heating mode
                        // is YuYue or YuYueAndGoOut; the result returns through contractM1.
                        val data = viewModel.deviceFlow.value.data ?: return@onEach
                        val tsl = data.tslGetter()
                        val tryGetTiming = tsl.tryGetTiming() ?: Timing()
                        val hm = tsl.tryGetStovePropertyHeatingMode()
                        val yuyue =
                            hm == HeatingMode.YuYue.mode || hm == HeatingMode.YuYueAndGoOut.mode
                        contractM1.launch(
                            TimingSetActivity.createIntent(
                                this,
                                tryGetTiming,
                                TimingUIMode.M1,
                                yuyue
                            )
                        )
                        // Closes the timing dialog that led here, if a handle is held.
                        mTimingModeSelectDialog?.dismiss()
                    }
                    is StoveContract.Effect.SetMode.Skip2SetM2 -> {
                        // Same as the M1 case, but for M2 and contractM2.
                        val data = viewModel.deviceFlow.value.data ?: return@onEach
                        val tsl = data.tslGetter()
                        val tryGetTiming = tsl.tryGetTiming() ?: Timing()
                        val hm = tsl.tryGetStovePropertyHeatingMode()
                        val yuyue =
                            hm == HeatingMode.YuYue.mode || hm == HeatingMode.YuYueAndGoOut.mode
                        contractM2.launch(
                            TimingSetActivity.createIntent(
                                this,
                                tryGetTiming,
                                TimingUIMode.M2,
                                yuyue
                            )
                        )
                        mTimingModeSelectDialog?.dismiss()
                    }
                    is StoveContract.Effect.SetMode.StartSetStoveModeForWinterOrSummer -> {
                        val device = viewModel.deviceFlow.value.data ?: return@onEach
                        device.tslGetter().tryGetPowerState()
                        // Mode changes pass the same fault and online guard as taps before
                        // StartSetMode is sent.
                        if (!checkBeforeDoAction()) return@onEach
                        viewModel.sendIntent(StoveContract.Intent.StartSet.StartSetMode(stoveEffect.mode))
                    }

                    StoveContract.Effect.SetMode.Skip2SetGoOut -> {
                        // Opens GoOutSetActivity seeded with the current go-out hour;
                        // contractGoOut sends the chosen hour back, and the selection dialog is
                        // closed here.
                        val data = viewModel.deviceFlow.value.data ?: return@onEach
                        val tsl = data.tslGetter()
                        val goOut = tsl.tryGetGoOut()
                        contractGoOut.launch(
                            GoOutSetActivity.createIntent(
                                this,
                                goOut.hour
                            )
                        )
                        mGoOutModeSelectDialog?.dismiss()
                    }

                    //-------------------↓↓↓   分   割   线   ↓↓↓-------------------//

                    is StoveContract.Effect.AlertEffect -> {
                    }

                    StoveContract.Effect.LoadGoOutModeEffect.Start -> {

                        // The go-out load shows a loading dialog until its Complete effect;
                        // Success then opens the selection dialog with the loaded GoOutData.
                        showLoading()
                    }
                    StoveContract.Effect.LoadGoOutModeEffect.Complete -> {
                        dismissLoading()
                    }
                    is StoveContract.Effect.LoadGoOutModeEffect.Fail -> {
                    }
                    is StoveContract.Effect.LoadGoOutModeEffect.Success -> {
                        showGoOutModeDialog(stoveEffect.hour)
                    }
                    is StoveContract.Effect.OnUiModeChangedEffect -> {
                        TODO()
                    }
                    else -> {}
                }
            }.launchIn(lifecycleScope)

        // Maps each analysed device state to the tip banner and dialogs. Fault dialogs are
        // throttled per device and code through UserHolder: a code alerts when never recorded or
        // last recorded over 24 hours ago, while BuSHui and FangDong tips use one hour. fromMsg
        // overrides both windows.
        vm.analysisDeviceStateFlow.flowWithLifecycle(lifecycle)
            .onEach {
                // The flag is read before it is marked as used, so this emission sees the value it
                // had on arrival.
                val fromMsg = StoveViewModel.canAlertFromNotifyMessage()
                StoveViewModel.updateHasAlertFromNotifyTrue()
                when (it) {
                    is DeviceAnalysisState.Error.BaoYang -> {
                        // clear
                        dismissTips()
                        dismissOffline()
                        // An open BaoYang dialog is neither shown twice nor refreshed; the return
                        // also skips the banner update below.
                        if (isBaoYangShowing()) return@onEach
                        // do
                        val errorCode = it.getIntCode()
                        val msg = getString(R.string.tips_fault_baoyang_)
                            .format(it.maintenance)
                        // The red banner stays while the fault lasts; tapping it opens
                        // ErrorInfoActivity for this code through StoveErrorJump.
                        refreshTips(
                            msg,
                            true,
                            info = { tipsBaoYangClick(this, errorCode) })
                        var needAlert = false
                        val info =
                            UserHolder.tryGetErrorForStove(device = it.deviceId, code = errorCode)
                        if (info == null) {
                            needAlert = true
                            LogUtil.i(
                                "     ->analysisDeviceState 检查故障errorCode:${errorCode}",
                                TAG
                            )
                        } else {
                            val time = System.currentTimeMillis()
                            val offset = time - info.time
                            LogUtil.i(
                                "     ->analysisDeviceState 检查故障errorCode:${errorCode} offset:${offset}",
                                TAG
                            )
                            // 86400000 ms is 24 hours: a code last alerted 23 hours ago stays
                            // silent unless fromMsg, while one alerted 25 hours ago alerts again.
                            if (offset > 86400000L)
                                needAlert = true
                        }


                        if (needAlert || fromMsg) {
                            // The alert time is recorded before the dialog is built, so the
                            // 24-hour window starts when it is shown.
                            UserHolder.addOrUpdateErrorForStove(
                                AlertErrorInfo(
                                    device = it.deviceId,
                                    time = System.currentTimeMillis(),
                                    value = errorCode,
                                    type = 0
                                )
                            )
                            // The first callback re-runs the fault check; the second asks for the
                            // call permission.
                            _errorBaoYangDialog =
                                StoveDialogs.alertBaoYang(this, msg,
                                    { baoYangOk(this) },
                                    { baoYangCancel(this) })
                        }
                    }
                    is DeviceAnalysisState.Tips.BuSHui -> {
                        // clear
                        dismissOffline()
                        dismissError()
                        if (isBushuiShowing()) return@onEach
                        // do
                        val info = UserHolder.getLastBushui(device = it.deviceId)
                        // With no record the time is 0, so the offset equals the current epoch
                        // time and the alert shows.
                        val time = info?.time ?: 0L
                        val offset = System.currentTimeMillis() - time
                        LogUtil.i("     ->analysisDeviceState 检查补水offset=$offset", TAG)
                        // 3600000 ms is one hour; alertErrorForShuiYaReal records the new time
                        // itself.
                        if (offset > 3600000L || fromMsg) {
                            alertErrorForShuiYaReal(it.deviceId)
                        }
                    }
                    is DeviceAnalysisState.Tips.FangDong -> {
                        // clear
                        dismissOffline()
                        dismissError()
                        if (isFandDongShowing()) return@onEach
                        // do
                        val info = UserHolder.getLastFangdong(device = it.deviceId)
                        val time = info?.time ?: 0L
                        val offset = System.currentTimeMillis() - time
                        // FangDong follows the same one-hour rule, recorded by
                        // alertErrorForFangdongReal.
                        if (offset > 3600000L || fromMsg) {
                            alertErrorForFangdongReal(it.deviceId)
                        }
                    }
                    is DeviceAnalysisState.Error.Other -> {
                        // clear
                        dismissTips()
                        dismissOffline()

                        val errorCode = it.getIntCode()
                        // The code is zero-padded to at least two digits, so 5 becomes 05 and 123
                        // stays 123.
                        val toAlertMsg = "故障代码" + String.format("%02d", errorCode)
                        // Tapping this banner opens ErrorInfoActivity for the code through
                        // StoveErrorJumpAlt.
                        refreshTips(toAlertMsg, true, info = { tipsOtherError(this, errorCode) })
                        var needAlert = false
                        val info =
                            UserHolder.tryGetErrorForStove(
                                device = it.deviceId,
                                code = errorCode
                            )
                        if (info == null) {
                            needAlert = true
                        } else {
                            val time = System.currentTimeMillis()
                            val offset = time - info.time
                            LogUtil.i(
                                "     ->analysisDeviceState 检查故障errorCode:${errorCode} offset:${offset}",
                                TAG
                            )
                            if (offset > 86400000L)
                                needAlert = true
                        }
                        if (needAlert || fromMsg) {
                            UserHolder.addOrUpdateErrorForStove(
                                AlertErrorInfo(
                                    device = it.deviceId,
                                    time = System.currentTimeMillis(),
                                    value = errorCode,
                                    type = 0
                                )
                            )
                            // No isShowing check here: alertErrorReal closes any previous fault
                            // dialog first, so a new alert replaces the old one rather than
                            // stacking.
                            alertErrorReal(toAlertMsg)
                        }
                    }
                    is DeviceAnalysisState.Normal -> {
                        // clear
                        LogUtil.i("     ->analysisDeviceState Normal", TAG)
                        // A normal state closes every dialog kind; the tip bar itself is repainted
                        // by refreshTipsInternal on the next device refresh.
                        dismissOffline()
                        dismissError()
                        dismissTips()
                    }
                    is DeviceAnalysisState.OfflineState -> {
                        // clear
                        dismissTips()
                        dismissError()
                        // The offline dialog counts as showing while its coroutine is active, so
                        // repeated offline states do not stack dialogs.
                        if (!isOffLineShowing()) {
                            alertOffline()
                        }
                    }
                    // -------
                    is DeviceAnalysisState.NAN,
                    DeviceAnalysisState.ShutDown -> {
                        // do nothing
                    }
                    is DeviceAnalysisState.Tips.NormalBaoYang -> {
                        // clear
                        dismissTips()
                        dismissOffline()
                        // NormalBaoYang follows the BaoYang path with the message built from
                        // it.value, but sets no banner and uses the Alt callbacks.
                        if (isBaoYangShowing()) return@onEach
                        // do
                        val errorCode = it.getIntCode()
                        val msg = getString(R.string.tips_fault_baoyang_)
                            .format(it.value)
                        var needAlert = false
                        val info =
                            UserHolder.tryGetErrorForStove(
                                device = it.deviceId,
                                code = errorCode
                            )
                        if (info == null) {
                            needAlert = true
                            LogUtil.i(
                                "     ->analysisDeviceState 检查故障errorCode:${errorCode}",
                                TAG
                            )
                        } else {
                            val time = System.currentTimeMillis()
                            val offset = time - info.time
                            LogUtil.i(
                                "     ->analysisDeviceState 检查故障errorCode:${errorCode} offset:${offset}",
                                TAG
                            )
                            if (offset > 86400000L) {
                                needAlert = true
                            }
                        }


                        // Same 24-hour rule and recording order as the BaoYang case.
                        if (needAlert || fromMsg) {
                            UserHolder.addOrUpdateErrorForStove(
                                AlertErrorInfo(
                                    device = it.deviceId,
                                    time = System.currentTimeMillis(),
                                    value = errorCode,
                                    type = 0
                                )
                            )
                            _errorBaoYangDialog =
                                StoveDialogs.alertBaoYang(this, msg,
                                    { baoYangNormalOk(this) },
                                    { baoYangNormalCancel(this) })
                        }
                    }
                    // -------
                    else -> {}
                }
            }
            .launchIn(lifecycleScope)


        //-------------------↓↓↓   分   割   线   ↓↓↓-------------------//
        vm.deviceFlow
            .sample(
                if (_firstLoad) {
                    // sample() takes its period as a plain argument evaluated once, when this
                    // chain is built; at that point _firstLoad is true, so the device flow is
                    // sampled every 100 ms and the flag is cleared.
                    _firstLoad = false
                    100L
                } else {
                    1000L
                }
            )
            .flowWithLifecycle(lifecycle)
            .onEach {
                // The catch keeps one failing refresh from ending this collector; an exception
                // escaping onEach would cancel the launchIn job and stop every later refresh.
                try {
                    CurrentStoveDeviceX.si(">>>>>>>> REFRESH <<<<<<<<< $it")
                    // Only the first emission seeds both arcs from the device's reported
                    // temperatures; after that the arc positions come from leftTempFlow and
                    // rightTempFlow, since refreshDevice does not move them.
                    if (_firstRefreshTemp) {
                        _firstRefreshTemp = false
                        refreshRightTemp(it.data?.tslGetter()?.tryGetWaterOutTemperature() ?: 0)
                        refreshLeftTemp(it.data?.tslGetter()?.tryGetCurrentHeatingTemperature() ?: 0)
                    }
                    refreshDevice(it.data)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    CurrentStoveDeviceX.si(">>>>>>>> REFRESH <<<<<<<<< $e")
                }
            }
            .launchIn(lifecycleScope)

        // 左数据更新
        vm.leftTempFlow.flowWithLifecycle(lifecycle)
            .onEach {
                CurrentStoveDeviceX.si(">>>>>>>> REFRESH LEFT <<<<<<<<< $it")
                refreshLeftTemp(it)
            }.launchIn(lifecycleScope)
        // 右数据更新
        vm.rightTempFlow.flowWithLifecycle(lifecycle)
            .onEach {
                CurrentStoveDeviceX.si(">>>>>>>> REFRESH RIGHT<<<<<<<<< $it")
                refreshRightTemp(it)
            }.launchIn(lifecycleScope)
        vm.netWorkFlow.flowWithLifecycle(lifecycle)
            .onEach {
                CurrentStoveDeviceX.si(">>>>>>>> showMask <<<<<<<<< $it")
                // A false value shows the grey mask and a true value removes it.
                showMask(!it)
            }.launchIn(lifecycleScope)
        vm.alertTimeoutEffect.flowWithLifecycle(lifecycle)
            .onEach {
                CurrentStoveDeviceX.si(">>>>>>>> set summer timeout <<<<<<<<< $it")
                // Each emission shows the timeout alert with a fixed message.
                alertSetBuShuiTimeOut(this, "设置卫浴超时")
            }.launchIn(lifecycleScope)
    }

    /**
     * Holds the last mask fragment added, so the hide branch can remove it.
     */
    private var _maskFragment: Fragment? = null
    private fun showMask(mShow: Boolean) {
        LogUtil.d("show = $mShow", "showMask")
        if (mShow) {
            MaskFragment().let {
                _maskFragment = it
                // replace() swaps out any fragment already in R.id.mask, so repeated show calls
                // leave a single mask.
                supportFragmentManager.beginTransaction().replace(R.id.mask, it, "showMask").commit()
            }
        } else {
            if (_maskFragment != null)
                supportFragmentManager.beginTransaction().remove(_maskFragment!!).commit()
        }
        // The grey overlay on all_content follows the same flag.
        runOnUiThread {
            GreyUtils.initGrayView(findViewById<View>(R.id.all_content), mShow)
        }

    }


    private fun preCallPhone() {
        // The permission result arrives in callRequestPermission.
        callRequestPermission.launch(Manifest.permission.CALL_PHONE)
    }

    /**
     * Registered as a field initialiser because registerForActivityResult must be called before
     * the activity is started.
     */
    private val callRequestPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                // On grant the call is placed at once through ErrorInfoActivity; on denial a toast
                // points the user to the app's permission settings.
                ErrorInfoActivity.callRightNow(this, "400-000-0000")
            } else
                toast("请到应用权限打开拨打电话权限")
        }

    private var mGoOutModeSelectDialog: GoOutModeSelectDialog? = null
    private var mTimingModeSelectDialog: TimingModeSelectDialog? = null
    /**
     * True while a Start effect's operation is in flight; cleared by its Complete, Fail or
     * Success.
     */
    private var mSetting = false


    private fun initMqtt() {
        viewModel.sendIntent(StoveContract.Intent.StartInitMQtt)
    }

    /**
     * Sends LoadOta only when the shared current device and its inner device exist; before jump
     * has registered one, the call does nothing.
     */
    private fun loadOta() {
        lifecycleScope.launch {
            delay(100)
            val device = StoveViewModel.currentStoveDeviceX.currentStoveDevice
            if (null != device && null != device.device) {
                viewModel.sendIntent(StoveContract.Intent.LoadOta)
            }
        }
    }

    // -------
    // refresh
    // -------
    private fun refreshDevice(stoveDevice: StoveDevice?) {
        // Repaints the screen from one device snapshot: every value is read once from the tsl
        // getter and passed to the refresh helpers, so all parts agree. A null snapshot leaves the
        // screen unchanged.
        CurrentStoveDeviceX.si(">>> refreshDevice <<<")
        if (stoveDevice == null) return
        val device = stoveDevice.device
        val tsl = stoveDevice.tslGetter()
        val tryGetPressure = tsl.tryGetPressure()
        val tryGetFlameStatus = tsl.tryGetFlameStatus()
        val mode = tsl.tryGetMode()
        val tryGetGoOut = tsl.tryGetGoOut()
        val timeMode = tsl.tryGetTiming()
        CurrentStoveDeviceX.si("refreshDevice#timeMode = $timeMode")
        val powerState = tsl.tryGetPowerState()
        // A power state of 1 means on; every other value counts as off.
        val isPowerOn = powerState == 1
        val onLine = device.onLine == Online.On
        // Most controls need both power and connectivity, so this combined flag is passed where
        // they do.
        val isPowerOnAndOnLine = isPowerOn && onLine
        val errorCode = tsl.tryGetErrorCode()
        val stovePropertyHeatingMode = tsl.tryGetStovePropertyHeatingMode()
        val workStatus = tsl.tryGetWorkingStatus()
        val workStatusStr = tsl.tryGetWorkingStatusStr()
        refreshTitle(device.getDisplayName())
        refreshTopRight01(tryGetPressure)
        refreshTopRight02(workStatus, workStatusStr, isPowerOnAndOnLine)
        refreshStoveMode(mode, workStatus, isPowerOnAndOnLine)
        refreshCycle(
            support = tsl.tryGetCycle(),
            power = isPowerOn,
            isOnLine = onLine,
            device = device,
            cycleSupport = tsl.tryGetCycleSupport()
        )
        // Go-out counts as active for heating modes GoOut and YuYueAndGoOut; G1 devices hide the
        // action.
        refreshGoOut(
            support = stovePropertyHeatingMode == HeatingMode.GoOut.mode
                    || stovePropertyHeatingMode == HeatingMode.YuYueAndGoOut.mode,
            powerOnAndOnLine = isPowerOn to onLine,
            isG1 = device.isG1()
        )
        // Timing counts as active for heating modes YuYue and YuYueAndGoOut.
        refreshTiming(
            support = (stovePropertyHeatingMode == HeatingMode.YuYue.mode)
                    || (stovePropertyHeatingMode == HeatingMode.YuYueAndGoOut.mode),
            powerOnAndOnLine = isPowerOn to onLine
        )

        // Runs after refreshTitle, so the online state's title alpha replaces the MQTT-based one
        // set there.
        refreshOnline(isOnLine = onLine)
        // 开关机
        refreshPowerOn(isOpen = isPowerOn, isOnLine = onLine, isWinterMode = mode == StoveMode.Winter)

        refreshActionTitle("refreshDevice")
        // Shows the powered-off notice unless a fault banner owns the tip bar.
        refreshTipsInternal()

        // The first argument is power-and-online, not just online.
        refreshLeftAndRight(isPowerOnAndOnLine, tsl.tryGetMode() == StoveMode.Summer)

    }

    /**
     * Sets the title and dims it to 0.5 when the shared MQTT manager reports no connection; if
     * reaching the manager throws, the alpha stays 1.
     */
    private fun refreshTitle(title: String) {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        var alpha = 1F
        try {
            if (!StoveViewModel.currentStoveDeviceX.mqttManager.isConnected())
                alpha = 0.5F
        } catch (e: Throwable) {
        }
        tvTitle.alpha = alpha
    }

    /**
     * The season the screen shows; the arc tap collectors also write it, and LeftModeIconUpdate
     * and UiModeUpdate read it.
     */
    private var _stoveMode: StoveMode = StoveMode.NAN
    /**
     * Cleared after the first device emission has seeded both arcs.
     */
    private var _firstRefreshTemp = true
    /**
     * Read once, when the device flow's sample period is chosen.
     */
    private var _firstLoad = true
    /**
     * Last device mode applied by refreshStoveMode, used to detect a change into Winter.
     */
    private var _currentMode: StoveMode = StoveMode.NAN
    /**
     * The Winter branch acts only on entering Winter, so later Winter refreshes keep a side the
     * user chose by tapping; a device going Summer to Winter is moved to LEFT. The Summer/NAN
     * branch runs on every refresh and forces RIGHT each time. The canDrag values set here are
     * replaced by enablePb at the end.
     */
    private fun refreshStoveMode(mode: StoveMode, workStatus: Int, isPowerOnAndOnLine: Boolean) {
        val tvMode = findViewById<TextView>(R.id.tv_mode)
        val pbLeft = findViewById<StoveProgressBar>(R.id.device_arc_left)
        val pbRight = findViewById<StoveProgressBar>(R.id.device_arc_right)
        // mode
        if (mode == StoveMode.Winter) {
            _stoveMode = StoveMode.Winter
            // 新进入采暖
            if (_currentMode != StoveMode.Winter) {
                _currentUiMode = UiMode.LEFT
                // 暖 L
                _currentMode = mode
                refreshLeftModeIcon(true)
                refreshUIModeAnimator(_currentUiMode, "refreshStoveMode", false)
                tvMode.text = "采暖模式"
                if (isPowerOnAndOnLine) {
                    // 低于进度
                    pbLeft.enableX(true)
                    refreshLeftTempTextColor(true)
                    // 高于进度
                    pbRight.enableX(true)
                    refreshRightTempTextColor(true)
                    pbLeft.canDrag = _currentUiMode == UiMode.LEFT
                    pbRight.canDrag = true
                } else {
                    // 低于进度
                    pbLeft.enableX(true)
                    refreshLeftTempTextColor(true)
                    // 高于进度
                    pbRight.enableX(true)
                    refreshRightTempTextColor(true)
                    pbLeft.canDrag = false
                    pbRight.canDrag = false
                }
            }

        } else if (mode == StoveMode.Summer || mode == StoveMode.NAN) {
            // NAN is shown as Summer; the left arc is greyed and untouchable whatever the power
            // state.
            _currentMode = mode
            _stoveMode = StoveMode.Summer
            _currentUiMode = UiMode.RIGHT
            refreshUIModeAnimator(UiMode.RIGHT, "refreshStoveMode", false)
            tvMode.text = "卫浴模式"
            // 冷 R
            // 低于进度
            refreshLeftModeIcon(false)
            if (isPowerOnAndOnLine) {
                pbLeft.enableX(false)
                refreshLeftTempTextColor(false)
                // 高于进度
                pbRight.enableX(true)
                refreshRightTempTextColor(true)
                pbLeft.canDrag = _currentUiMode == UiMode.LEFT
                pbRight.canDrag = _currentUiMode == UiMode.RIGHT
            } else {
                // 低于进度
                pbLeft.enableX(false)
                refreshLeftTempTextColor(false)
                // 高于进度
                pbRight.enableX(true)
                refreshRightTempTextColor(true)
                pbLeft.canDrag = false
                pbRight.canDrag = false
            }
        }
        // Final drag rule: only the active side, and only when powered on without a fault.
        enablePb()

    }


    /**
     * Holds the coroutine that paints the side icons and labels.
     */
    private var refreshLeftAndRightJob: Job? = null
    /**
     * The online argument is power-and-online from refreshDevice, and updateUiByState re-reads
     * power and online from tryGetDevice(); with matching snapshots this paints sel when powered
     * and online and dis otherwise. In sel a Summer device gets a dimmed heating icon.
     */
    private fun refreshLeftAndRight(
        online: Boolean,
        isNowSummer: Boolean
    ) {
        val device = tryGetDevice() ?: return
        val imgLeft = findViewById<ImageView>(R.id.iv_left)
        val tvLeftTitle = findViewById<TextView>(R.id.tv_left_title)
        val tvLeftUnit = findViewById<TextView>(R.id.tv_left_unit)
        //
        val imgRight = findViewById<ImageView>(R.id.iv_right_icon)
        val tvRightTitle = findViewById<TextView>(R.id.tv_right_title)
        val tvRightUnit = findViewById<TextView>(R.id.tv_right_unit)

        // Label colours: darker for the selected state, lighter for the other two.
        val textSelect = Color.parseColor("#666666")
        val textNor = Color.parseColor("#999999")

        refreshLeftAndRightJob = lifecycleScope.launch {
            updateUiByState(online, device, sel = {
                leftAndRightSel(
                    imgRight,
                    isNowSummer,
                    imgLeft,
                    0.6f,
                    tvLeftTitle = tvLeftTitle,
                    textSelect,
                    tvLeftUnit = tvLeftUnit,
                    tvRightTitle = tvRightTitle,
                    tvRightUnit = tvRightUnit
                )
            }, nor = {
                leftAndRightNor(
                    imgLeft,
                    0.6f,
                    imgRight,
                    tvLeftTitle = tvLeftTitle,
                    textNor,
                    tvLeftUnit = tvLeftUnit,
                    tvRightTitle = tvRightTitle,
                    tvRightUnit = tvRightUnit
                )
            }, dis = {
                leftAndRightDis(
                    imgLeft,
                    0.6f,
                    imgRight,
                    tvLeftTitle = tvLeftTitle,
                    textNor,
                    tvLeftUnit = tvLeftUnit,
                    tvRightTitle = tvRightTitle,
                    tvRightUnit = tvRightUnit
                )
            })
        }


    }

    /**
     * The flag is isNowWinter: Winter paints the full heating icon, at alpha 0.5 if _stoveMode is
     * Summer, otherwise the dimmed icon. A device that is off or offline gets the dimmed icon in
     * every case.
     */
    private fun refreshLeftModeIcon(
        isNowWinter: Boolean
    ) {
        val device = tryGetDevice() ?: return
        LogUtil.e("$isNowWinter", "refreshLeftModeIcon")
        val imgLeft = findViewById<ImageView>(R.id.iv_left)
        updateUiByState(isNowWinter, device, sel = {
            leftModeSel(imgLeft, this)
        }, nor = {
            leftModeNor(imgLeft,)
        }, dis = {
            leftModeDis(imgLeft,)
        })
    }

    private fun refreshTopRight01(value: Int) {
        // Negative readings clamp to 0 before value2pa; the result is printed with one decimal and
        // a BAR suffix.
        val pa = value2pa(if (value < 0) 0 else value)
        findViewById<TextView>(R.id.tv_top_right_01).text = "${"%.1f".format(pa)}BAR"
    }

    /**
     * Both labels hide when the status text is empty or its flag negative. While on, flag 1 paints
     * the text red and other flags dark grey; while off or offline it is light grey.
     */
    private fun refreshTopRight02(
        workStatus: Int,
        str: Pair<String, Int> = "" to -1,
        on: Boolean
    ) {
        LogUtil.i("refreshTopRight02 workStatus:$workStatus,str:$str,on:$on", "_xpl_")
        val tv = findViewById<TextView>(R.id.tv_top_right_02)
        val tvTitle = findViewById<TextView>(R.id.tv_top_right_02_title)
        if (str.first.isEmpty() || str.second < 0) {
            tv.visibility = View.INVISIBLE
            tvTitle.visibility = View.INVISIBLE
        } else {
            tv.visibility = View.VISIBLE
            tvTitle.visibility = View.VISIBLE
        }
        val disColor =
            resources.getColor(R.color.text_grey_ACB9BF)
        val normalColor =
            resources.getColor(R.color.text_666666)
        val warningColor =
            resources.getColor(R.color.color_red_app)
        tv.text = str.first
        if (on) {
            if (str.second == 1) {
                tv.setTextColor(warningColor)
            } else {
                tv.setTextColor(normalColor)
            }
        } else {
            tv.setTextColor(disColor)
        }

    }

    /**
     * Sets the range labels and arc from the device's heating bounds. The arc max is upper minus
     * floor and progress is clamped: floor 30, upper 80 and temperature 85 give max 50 and
     * progress 50, while 20 gives 0. The number shown is the unclamped temperature.
     */
    private fun refreshLeftTemp(temp: Int) {
        val device = tryGetDevice() ?: return
        val tsl = device.tslGetter()
        val tryGetCurrentHeatingTemperatureFloor = tsl.tryGetCurrentHeatingTemperatureFloor()
        val tryGetCurrentHeatingTemperatureUpper = tsl.tryGetCurrentHeatingTemperatureUpper()
        findViewById<TextView>(R.id.tv_left_max_temp).text = "$tryGetCurrentHeatingTemperatureUpper℃"
        findViewById<TextView>(R.id.tv_left_min_temp).text = "$tryGetCurrentHeatingTemperatureFloor℃"
        val pbLeft = findViewById<StoveProgressBar>(R.id.device_arc_left)
        pbLeft.setMax((tryGetCurrentHeatingTemperatureUpper - tryGetCurrentHeatingTemperatureFloor).toFloat())
        var currentProgress = temp - tryGetCurrentHeatingTemperatureFloor
        if (currentProgress < 0)
            currentProgress = 0
        else if (temp >= tryGetCurrentHeatingTemperatureUpper) {
            currentProgress = tryGetCurrentHeatingTemperatureUpper - tryGetCurrentHeatingTemperatureFloor
        }
        pbLeft.setProgress(currentProgress.toFloat())
        refreshLeftTempText(temp)
    }

    /**
     * Resolves power (state 1) and online from the device, then defers to the overload below.
     */
    private fun updateUiByState(
        isNowWinter: Boolean,
        device: StoveDevice,
        sel: () -> Unit,
        nor: () -> Unit,
        dis: () -> Unit
    ) {
        updateUiByState(
            isNowWinter,
            device.tslGetter().tryGetPowerState() == 1,
            device.device.onLine == Online.On, sel, nor, dis
        )
    }

    /**
     * Priority: offline or powered off gives dis; only a powered, online device reaches the flag,
     * giving sel when true and nor when false.
     */
    private fun updateUiByState(
        isNowWinter: Boolean,
        power: Boolean,
        onLine: Boolean,
        sel: () -> Unit,
        nor: () -> Unit,
        dis: () -> Unit
    ) {
        if (!onLine) {
            dis()
        } else if (!power)
            dis()
        else {
            if (isNowWinter)
                sel()
            else
                nor()
        }
    }

    /**
     * Feeds the three Pair booleans to updateUiByState as flag, power and online, and shows the
     * drawable of the branch it picks. In refreshCycle, for example, isSelect true with power and
     * online shows the sel drawable; power off shows the dis drawable whatever isSelect is.
     */
    private fun setImageResourceByState(
        imageView: ImageView,
        selectCondition: Pair<Boolean, Int>,
        norCondition: Pair<Boolean, Int>,
        disCondition: Pair<Boolean, Int>
    ) {
        updateUiByState(
            selectCondition.first,
            norCondition.first,
            disCondition.first,
            sel = { setImageSel(imageView, selectCondition) },
            nor = { setImageNor(imageView, norCondition) },
            dis = { setImageDis(imageView, disCondition) },
        )
    }

    /**
     * 底部
     */
    private var refreshActionTitleJob: Job? = null

    /**
     * Public because the arc tap collectors call it. ActionTitleRefresh waits 100 ms, so it sees
     * _currentUiMode as left by the current refresh or tap.
     */
    fun refreshActionTitle(tag: String) {
        // cancel last
        refreshActionTitleJob?.cancel()
        val actionTitle = findViewById<TextView>(R.id.device_bottom_title)
        lifecycleScope.launch {
            actionTitleUpdate(tag, this@StoveActivity, actionTitle)
        }
    }

    /**
     * Paints the pre-heat/cycle action: label alpha by state, label text and icon set by device
     * family, hidden for G1 or when there is no device. cycleSupport defaults to true, so the
     * placeholder call from initView leaves visibility to the device check.
     */
    private fun refreshCycle(
        support: Boolean,
        power: Boolean,
        isOnLine: Boolean,
        device: Device?,
        cycleSupport: Boolean = true
    ) {
        LogUtil.e("support =$cycleSupport", "refreshCycle")
        val actionTv = findViewById<View>(R.id.device_action_pre_heat)

        val actionTitle = findViewById<TextView>(R.id.device_bottom_title)

        // 模式
        val tvName = findViewById<TextView>(R.id.device_action_pre_heat_name)
        val imgMode = findViewById<ImageView>(R.id.device_action_action_pre_heat_icon)
        // Selected means cycle on, power on and online; the icon view is disabled in exactly that
        // case.
        val isSelect = support && power && isOnLine
        imgMode.isEnabled = !isSelect
        updateUiByState(
            support, power, isOnLine,
            sel = { refreshCycleSel(tvName) },
            nor = { refreshCycleNor(tvName) },
            dis = { refreshCycleDis(tvName) },
        )

        if (device == null) {
            // Before data arrives the action is hidden.
            actionTv.isVisible = false
        } else
            if (device.isG1()) {
                // G1 hides the action and recomputes the bottom title.
                actionTv.isVisible = false
                // 修改文字
                refreshActionTitle("refreshCycle 1")
            } else if (device.isE3()) {
                // E3 and the fallback branch share the same label and drawables; E1 uses its own
                // label and cruise drawables.
                actionTv.isVisible = true
                tvName.text = "一键循环"
                setImageResourceByState(
                    imgMode,
                    isSelect to R.drawable.device_detail_mode_preheat_sel,
                    power to R.drawable.device_detail_mode_preheat_nor,
                    isOnLine to R.drawable.device_detail_mode_preheat_dis,
                )
            } else if (device.isE1()) {
                actionTv.isVisible = true
                tvName.text = "一键预热"
                setImageResourceByState(
                    imgMode,
                    isSelect to R.drawable.e3_control_icon_mode_cruise_sel,
                    power to R.drawable.e3_control_icon_mode_cruise_nor,
                    isOnLine to R.drawable.e3_control_icon_mode_cruise_dis,
                )
            } else {
                actionTv.isVisible = true
                tvName.text = "一键循环"
                setImageResourceByState(
                    imgMode,
                    isSelect to R.drawable.device_detail_mode_preheat_sel,
                    power to R.drawable.device_detail_mode_preheat_nor,
                    isOnLine to R.drawable.device_detail_mode_preheat_dis,
                )
            }
        // Re-enabled on every call, then disabled and made invisible when the device reports the
        // cycle unsupported; in that case the visibility set by the device branches above is
        // overridden.
        actionTv.isEnabled = true
        if (!cycleSupport) {
            LogUtil.e("support 2  = $cycleSupport", "refreshCycle")
            actionTv.isEnabled = false
            actionTv.visibility = View.INVISIBLE
            // 修改文字
            refreshActionTitle("refreshCycle 2")
        }
    }

    private fun refreshLeftTempText(
        temp: Int,
    ) {
        val tvValue = findViewById<TextView>(R.id.tv_left_value)
        tvValue.text = "$temp"
    }

    /**
     * Changes alpha, not colour: 1 when enabled, 0.5 otherwise, for value and unit alike.
     */
    private fun refreshLeftTempTextColor(
        enable: Boolean,
    ) {
        findViewById<TextView>(R.id.tv_left_value).alpha = if (enable) {
            1F
        } else
            0.5F
        findViewById<TextView>(R.id.tv_left_unit).alpha = if (!enable) {
            0.5F
        } else
            1F

    }

    private fun refreshRightTempTextColor(
        enable: Boolean,
    ) {
        findViewById<TextView>(R.id.tv_right_value).alpha = if (enable) {
            1F
        } else
            0.5F
        findViewById<TextView>(R.id.tv_right_unit).alpha = if (!enable) {
            0.5F
        } else
            1F
    }

    /**
     * Public for RightTempEndListener. The local names are swapped: the one named Floor holds the
     * water-out upper bound and the one named Upper the floor, so the max label shows the upper
     * bound. With floor 35, upper 60 and temperature 40 the arc max is 25 and progress 5; 70
     * clamps to 25.
     */
    fun refreshRightTemp(
        temp: Int,
    ) {
        val device = tryGetDevice() ?: return
        val tsl = device.tslGetter()
        val tryGetCurrentHeatingTemperatureFloor = tsl.tryGetWaterOutTemperatureUpper()
        val tryGetCurrentHeatingTemperatureUpper = tsl.tryGetWaterOutTemperatureFloor()
        findViewById<TextView>(R.id.tv_right_max_temp).text = "$tryGetCurrentHeatingTemperatureFloor℃"
        findViewById<TextView>(R.id.tv_right_min_temp).text = "$tryGetCurrentHeatingTemperatureUpper℃"
        val pbRight = findViewById<StoveProgressBar>(R.id.device_arc_right)
        pbRight.setMax((tryGetCurrentHeatingTemperatureFloor - tryGetCurrentHeatingTemperatureUpper).toFloat())
        var currentProgress = temp - tryGetCurrentHeatingTemperatureUpper
        if (currentProgress < 0)
            currentProgress = 0
        else if (temp >= tryGetCurrentHeatingTemperatureFloor) {
            currentProgress = tryGetCurrentHeatingTemperatureFloor - tryGetCurrentHeatingTemperatureUpper
        }
        pbRight.setProgress(currentProgress.toFloat())
        refreshRightTempText(temp)
    }

    private fun refreshRightTempText(
        temp: Int,
    ) {
        findViewById<TextView>(R.id.tv_right_value).text = "$temp"
    }

    private fun hideTips() {
        // INVISIBLE keeps the tip bar's space, so the layout does not shift when it hides.
        findViewById<View>(R.id.content_tips).visibility = View.INVISIBLE
    }

    /**
     * An empty message hides the bar. Red marks faults with red text, the tip icon and the call
     * link; blue is used for notices such as power-off and hides both. The click listener is
     * replaced on each call, so a call with the default info leaves taps doing nothing.
     */
    private fun refreshTips(
        msg: String,
        isRed: Boolean = true,
        info: () -> Unit = {}
    ) {
        val tipsContent = findViewById<View>(R.id.content_tips)
        // 通知文本更新
        tipsContent.visibility = if (msg.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        tipsContent.setBackgroundColor(resources.getColor(if (isRed) R.color.pink else R.color.color_blue_app_80))
        tipsContent.setOnClickListener {
            info()
        }
        val tipsText = findViewById<TextView>(R.id.device_tips)
        tipsText.text = msg
        tipsText.setTextColor(resources.getColor(if (isRed) R.color.color_red_app else R.color.color_blue_app))
        // 通知图标
        findViewById<View>(R.id.iv_tips).isVisible = isRed
        // 通知拨打电话
        findViewById<TextView>(R.id.right).isVisible = !(!isRed)
    }

    /**
     * Only the title alpha depends on this: 1 online, 0.5 offline.
     */
    private fun refreshOnline(
        isOnLine: Boolean,
        first: Boolean = false
    ) {
        when (isOnLine) {
            true -> {
                findViewById<TextView>(R.id.tv_title).setAlpha(1F)
            }
            else -> {
                findViewById<TextView>(R.id.tv_title).setAlpha(0.5F)
            }
        }
    }


    /**
     * 故障时禁止操作
     */
    private fun enablePb() {
        // Drag rule shared by refreshStoveMode and the animator end: only the active side, and
        // only when the power state is 1 and the error code is 0 or below, matching
        // checkBeforeDoAction's fault test. Without device data both bars keep their current
        // flags.
        val device = tryGetDevice() ?: return
        val tsl = device.tslGetter()
        val errorCode = tsl.tryGetErrorCode()
        val notError = errorCode <= 0
        val isOpen = tsl.tryGetPowerState() == 1
        val can = isOpen && notError
        val mode = _currentUiMode

        val pbLeft = findViewById<StoveProgressBar>(R.id.device_arc_left)
        val pbRight = findViewById<StoveProgressBar>(R.id.device_arc_right)

        pbLeft.canDrag = can && (mode == UiMode.LEFT)
        pbRight.canDrag = can && (mode == UiMode.RIGHT)


    }

    // true / false = on / off
    private fun refreshTiming(
        support: Boolean,
        powerOnAndOnLine: Pair<Boolean, Boolean>
    ) {
        // The label is at alpha 1 for a powered, online device and 0.5 otherwise; the icon follows
        // support, power and online through setImageResourceByState.
        updateUiByState(
            support,
            powerOnAndOnLine.first, powerOnAndOnLine.second,
            sel = {
                findViewById<View>(R.id.device_action_circulation_name).setAlpha(1F)
            },
            nor = {
                findViewById<View>(R.id.device_action_circulation_name).setAlpha(1F)
            },
            dis = {
                findViewById<View>(R.id.device_action_circulation_name).setAlpha(0.5F)
            },
        )

        val imgView = findViewById<ImageView>(R.id.device_action_circulation_icon)
        setImageResourceByState(
            imgView,
            support to R.drawable.e3_control_icon_mode_timing_sel,
            powerOnAndOnLine.first to R.drawable.e3_control_icon_mode_timing_nor,
            powerOnAndOnLine.second to R.drawable.e3_control_icon_mode_timing_dis,
        )
    }

    // true / false = on / off
    private fun refreshGoOut(
        support: Boolean,
        powerOnAndOnLine: Pair<Boolean, Boolean>,
        isG1: Boolean = false
    ) {
        // 外出模式
        updateUiByState(
            support,
            powerOnAndOnLine.first, powerOnAndOnLine.second,
            sel = {
                findViewById<View>(R.id.device_action_appointment_name).setAlpha(1F)
            },
            nor = {
                findViewById<View>(R.id.device_action_appointment_name).setAlpha(1F)
            },
            dis = {
                findViewById<View>(R.id.device_action_appointment_name).setAlpha(0.5F)
            },
        )


        // G1 devices hide the whole go-out action.
        findViewById<View>(R.id.device_action_appointment).isVisible = !isG1

        val isOn = support && powerOnAndOnLine.first
        val isOnLine = powerOnAndOnLine.second
        val view = findViewById<ImageView>(R.id.device_action_appointment_icon)
        setImageResourceByState(
            view,
            support to R.drawable.e3_control_icon_mode_out_sel,
            powerOnAndOnLine.first to R.drawable.e3_control_icon_mode_out_nor,
            powerOnAndOnLine.second to R.drawable.e3_control_icon_mode_out_dis,
        )
    }

    private fun refreshOta(has: Boolean) {
        // The dot beside the settings icon marks an available upgrade.
        findViewById<View>(R.id.iv_right_dot).isVisible = has
    }

    /**
     * Off or offline greys the centre, mode and status labels and disables both arcs. Powered and
     * online, the left arc is enabled only in Winter and the right arc in every mode.
     */
    private fun refreshPowerOn(
        isOpen: Boolean,
        isOnLine: Boolean,
        isWinterMode: Boolean,
    ) {
        val shutOff = findViewById<View>(R.id.device_shut_off_back)
        val imgShutOff = findViewById<ImageView>(R.id.device_on_off_icon)
        val tvShutOffName = findViewById<TextView>(R.id.device_on_off_name)
        if (!isOpen || !isOnLine) {
            findViewById<TextView>(R.id.tv_cur_mode_title).setTextColor(resources.getColor(R.color.text_grey_ACB9BF))
            findViewById<TextView>(R.id.tv_mode).setTextColor(resources.getColor(R.color.text_grey_ACB9BF))

            findViewById<TextView>(R.id.tv_top_right_01_title).setTextColor(resources.getColor(R.color.text_grey_ACB9BF))
            findViewById<TextView>(R.id.tv_top_right_02_title).setTextColor(resources.getColor(R.color.text_grey_ACB9BF))
            findViewById<TextView>(R.id.tv_top_right_01).setTextColor(resources.getColor(R.color.text_grey_ACB9BF))
            findViewById<ImageView>(R.id.iv_mode).setImageResource(R.drawable.e3_control_icon_arrow_gray)

            GreyUtils.initGrayView(findViewById<View>(R.id.content_center), true)

            findViewById<StoveProgressBar>(R.id.device_arc_left).enableX(false)
            refreshLeftTempTextColor(false)
            findViewById<StoveProgressBar>(R.id.device_arc_right).enableX(false)
            refreshRightTempTextColor(false)

            findViewById<TextView>(R.id.device_bottom_title).setTextColor(
                resources.getColor(
                    R.color.text_grey_ACB9BF
                )
            )
        } else {
            findViewById<TextView>(R.id.tv_cur_mode_title).setTextColor(resources.getColor(R.color.text_666666))
            findViewById<TextView>(R.id.tv_mode).setTextColor(resources.getColor(R.color.text_333333))

            findViewById<TextView>(R.id.tv_top_right_01_title).setTextColor(resources.getColor(R.color.text_666666))
            findViewById<TextView>(R.id.tv_top_right_02_title).setTextColor(resources.getColor(R.color.text_666666))

            findViewById<TextView>(R.id.tv_top_right_01).setTextColor(resources.getColor(R.color.text_333333))
            findViewById<ImageView>(R.id.iv_mode).setImageResource(R.drawable.e3_control_icon_arrow_black)
            GreyUtils.initGrayView(findViewById<View>(R.id.content_center), false)

            findViewById<StoveProgressBar>(R.id.device_arc_left).enableX(isWinterMode)
            refreshLeftTempTextColor(isWinterMode)
            findViewById<StoveProgressBar>(R.id.device_arc_right).enableX(true)
            refreshRightTempTextColor(true)

            findViewById<TextView>(R.id.device_bottom_title).setTextColor(
                resources.getColor(
                    R.color.color_text_h1
                )
            )
            GreyUtils.initGrayView(findViewById<View>(R.id.iv_mode), true)

        }
        // The power button's look and label depend only on isOpen: an off stove offers power-on,
        // an on stove offers power-off.
        if (!isOpen) {
            shutOff.setBackgroundResource(R.drawable.bg_device_on)
            imgShutOff.setImageResource(R.drawable.power_on)
            tvShutOffName.setTextColor(resources.getColor(R.color.color_red_app_80))
        } else {
            shutOff.setBackgroundResource(R.drawable.bg_device_off)
            imgShutOff.setImageResource(R.drawable.power_shutdown)
            tvShutOffName.setTextColor(resources.getColor(R.color.color_text_h1))
        }
        if (isOpen) {
            tvShutOffName.text = getString(R.string.device_op_off)
        } else {
            tvShutOffName.text = getString(R.string.device_op_on)
        }
    }

    // _stoveMode  _currentMode
    private var _currentUiMode = UiMode.LEFT
    /**
     * Sets the progress colour and canTouch together; canDrag, set elsewhere, is a separate flag.
     */
    private fun StoveProgressBar.enableX(enable: Boolean) {
        if (enable) {
            setProgressColor(true)
            canTouch = true
        } else {
            setProgressColor(false)
            canTouch = false
        }
    }


    /**
     * Current size animator, cancelled before a new one starts and on destroy.
     */
    private var _uiValueAnimator: ValueAnimator? = null
    /**
     * Resizes both arcs so the chosen side is large and the other small, and fades the bottom
     * actions and labels to match. The duration is 0, so the change lands at once.
     */
    private fun refreshUIModeAnimator(
        mode: UiMode,
        tag: String = "",
        anim: Boolean = true
    ) {
        _uiValueAnimator?.cancel()

        val pbLeft = findViewById<StoveProgressBar>(R.id.device_arc_left)
        val pbRight = findViewById<StoveProgressBar>(R.id.device_arc_right)

        val actionClock = findViewById<View>(R.id.device_action_clock)
        val actionEnergy = findViewById<View>(R.id.device_action_energy)
        val actionAppointment = findViewById<View>(R.id.device_action_appointment)
        val actionManual = findViewById<View>(R.id.device_action_pre_heat)

        // 左温度区域
        val statusLeftContent = findViewById<View>(R.id.content_left_temp)
        val statusLeftMaxTempText = findViewById<TextView>(R.id.tv_left_max_temp)
        val statusLeftMinTempText = findViewById<TextView>(R.id.tv_left_min_temp)
        // 右温度区域
        val statusRightContent = findViewById<View>(R.id.content_right_temp)
        val statusRightMaxTempText = findViewById<TextView>(R.id.tv_right_max_temp)
        val statusRightMinTempText = findViewById<TextView>(R.id.tv_right_min_temp)

        val title01TextView = findViewById<View>(R.id.tv_left_title)
        val title02TextView = findViewById<View>(R.id.tv_right_title)

        val tvContentLeft = findViewById<View>(R.id.content_info_left)
        val tvValueLeft = findViewById<TextView>(R.id.tv_left_value)
        val tvContentRight = findViewById<View>(R.id.content_info_right)
        val tvValueRight = findViewById<TextView>(R.id.tv_right_value)

        //填写要是显示的圆形尺寸：最大尺寸
        val max: Int = resources.getDimension(R.dimen.stove_center_large_size).toInt()

        //填写要是显示的圆形尺寸：最小尺寸
        val min: Int = resources.getDimension(R.dimen.stove_center_small_size).toInt()

        // The animated value v runs from 0 to diff; at v the active arc measures min + v and the
        // other max − v. If max were 300 and min 200, v = 100 gives 300 and 200, the final layout.
        val diff = max - min

        // Sets widths through updateWidth and turns dragging off on both bars before the sizes
        // change.
        refreshUiModeUpdate(mode, pbLeft, pbRight, this@StoveActivity)

        // 错误兜底
        _uiValueAnimator?.cancel()

        val anim2 = ValueAnimator.ofInt(0, diff)
        anim2.duration = 0L
        anim2.interpolator = LinearInterpolator()
        anim2.addUpdateListener {
            val valIncrease = it.animatedValue as Int

            val lpLeft = pbLeft.layoutParams
            val lpRight = pbRight.layoutParams

            // l grows toward max and r shrinks toward min, so both arcs always sum to max + min.
            val l = valIncrease + min
            val r = max - valIncrease
            when (mode) {
                UiMode.LEFT -> {
                    lpLeft.width = l
                    lpLeft.height = l
                    lpRight.width = r
                    lpRight.height = r
                }
                UiMode.RIGHT -> {
                    lpLeft.width = r
                    lpLeft.height = r
                    lpRight.width = l
                    lpRight.height = l
                }
            }

            updateBottom(
                max,
                min,
                diff,
                48F,
                36F,
                mode,
                actionClock,
                actionEnergy,
                actionAppointment,
                actionManual,
                title01TextView,
                tvValueLeft,
                title02TextView,
                tvValueRight,
                tvContentLeft,
                tvContentRight,
                valIncrease
            )
        }
        // 动画过程中隐藏刻度文字并禁止拖动
        anim2.doOnStart {
            statusLeftMaxTempText.visibility = View.INVISIBLE
            statusLeftMinTempText.visibility = View.INVISIBLE
            statusRightMaxTempText.visibility = View.INVISIBLE
            statusRightMinTempText.visibility = View.INVISIBLE
            pbLeft.canDrag = false
            pbRight.canDrag = false
        }
        // Drag is restored from _currentUiMode, not the mode argument, so a switch that left
        // _currentUiMode alone (the debug tap) keeps the new large side undraggable. The left bar
        // stays touchable unless the device reports Summer; the active side gets larger margins
        // and 14 sp range labels, the other 10 sp; enablePb then applies power and fault.
        anim2.doOnEnd {
            LogUtil.e(
                "_arc_ ${_stoveMode.toString()} / ${_currentUiMode.toString()}",
                "doOnEnd!!!!"
            )
            val device = tryGetDevice()
            val currentMode = device?.tslGetter()?.tryGetMode()

            pbLeft.canDrag = _currentUiMode == UiMode.LEFT
            pbLeft.enableX(currentMode != StoveMode.Summer)


            pbRight.canDrag = _currentUiMode == UiMode.RIGHT
            pbRight.enableX(true)

            statusLeftMaxTempText.isVisible = true
            statusLeftMinTempText.isVisible = true
            statusRightMaxTempText.isVisible = true
            statusRightMinTempText.isVisible = true
            when (mode) {
                UiMode.LEFT -> {
                    updateLeftTempContent(statusLeftContent, 12F, 4F)
                    updateRightTempContent(statusRightContent, 0F, 0F)
                    statusLeftMaxTempText.textSize = 14F
                    statusLeftMinTempText.textSize = 14F
                    statusRightMaxTempText.textSize = 10F
                    statusRightMinTempText.textSize = 10F
                }
                UiMode.RIGHT -> {
                    updateLeftTempContent(statusLeftContent, 0F, 0F)
                    updateRightTempContent(statusRightContent, 12F, 4F)
                    statusLeftMaxTempText.textSize = 10F
                    statusLeftMinTempText.textSize = 10F
                    statusRightMaxTempText.textSize = 14F
                    statusRightMinTempText.textSize = 14F
                }
            }
            enablePb()
        }
        anim2.start()
        _uiValueAnimator = anim2

    }

    /**
     * With v the animated value: per_01 = v/diff runs 0 to 1; per_02 = (v+min)/max scales the
     * active content from min/max up to 1; per_03 = (max−v)/max scales the other from 1 down to
     * min/max; per_04 adds up to startSize − endSize. At the end, with 48 and 36, the active value
     * reads 36 + 12 = 48 sp and the other 48 − 12 = 36 sp.
     */
    private fun updateBottom(
        max: Int,
        min: Int,
        diff: Int,
        startSize: Float,
        endSize: Float,
        mode: UiMode,
        actionClock: View,
        actionEnergy: View,
        actionAppointment: View,
        actionManual: View,
        tvTitle1: View,
        tvVal1: TextView,
        tvTitle2: View,
        tvVal2: TextView,
        tvContent1: View,
        tvContent2: View,
        valIncrease: Int
    ) {
        val per_01 = valIncrease * 1F / (max - min)
        val per_02 = (valIncrease + min) * 1F / max
        val per_03 = (max - valIncrease) * 1F / max
        val per_04 = (startSize - endSize) * (valIncrease * 1F / diff)
        when (mode) {
            UiMode.LEFT -> {
                actionClock.alpha = per_01
                actionEnergy.alpha = per_01
                actionAppointment.alpha = per_01

                actionManual.alpha = 1 - per_01
                // In LEFT the clock, energy and appointment actions fade in while the pre-heat
                // action fades out and becomes GONE at alpha 0.1 or below.
                if (actionManual.alpha <= 0.1F) {
                    actionManual.visibility = View.GONE
                }

                tvTitle1.alpha = checkTitle(per_01)
                tvVal1.textSize = (endSize + per_04)
                tvTitle2.alpha = checkTitle(1 - per_01)
                tvVal2.textSize = (startSize - per_04)

                tvContent1.scaleX = per_02
                tvContent1.scaleY = per_02

                tvContent2.scaleX = per_03
                tvContent2.scaleY = per_03


            }
            UiMode.RIGHT -> {
                actionClock.alpha = 1 - per_01
                actionEnergy.alpha = 1 - per_01
                actionAppointment.alpha = 1 - per_01

                actionManual.alpha = per_01
                // In RIGHT the reverse: the pre-heat action is made visible at alpha 0.9 or above,
                // unless the device is G1 or E1; with no device data it is shown.
                if (actionManual.alpha >= 0.9F) {
                    val d = viewModel.deviceFlow.value.data?.device
                    actionManual.isVisible =
                        d == null || !(d.isG1() || d.isE1())
                }


                tvTitle1.alpha = checkTitle(1 - per_01)
                tvVal1.textSize = (startSize - per_04)
                tvTitle2.alpha = checkTitle(per_01)
                tvVal2.textSize = (endSize + per_04)

                tvContent1.scaleX = per_03
                tvContent1.scaleY = per_03

                tvContent2.scaleX = per_02
                tvContent2.scaleY = per_02

            }
        }

    }

    // ------
    // set
    // ------

    private fun updateLeftTempContent(content: View, bottomMargin: Float, horizontalMargin: Float) {
        // Only ConstraintLayout params are changed; dp values become pixels, and reassigning
        // layoutParams makes the view lay out again.
        val params = content.layoutParams
        if (params !is ConstraintLayout.LayoutParams) return
        params.bottomMargin = dp2px(this, bottomMargin)
        params.leftMargin = dp2px(this, horizontalMargin)
        params.rightMargin = dp2px(this, horizontalMargin)
        content.layoutParams = params
    }

    /**
     * Same as the left version, for the right temperature block.
     */
    private fun updateRightTempContent(content: View, bottomMargin: Float, horizontalMargin: Float) {
        val params = content.layoutParams
        if (params !is ConstraintLayout.LayoutParams) return
        params.bottomMargin = dp2px(this, bottomMargin)
        params.leftMargin = dp2px(this, horizontalMargin)
        params.rightMargin = dp2px(this, horizontalMargin)
        content.layoutParams = params
    }

    private fun autoLoadData() {
        // Loading goes through the ViewModel only; results arrive as Load effects and on
        // deviceFlow.
        loadData()
    }

    private fun loadData() {
        viewModel.sendIntent(StoveContract.Intent.StartLoadData)
    }

    /**
     * Public for InitViewClicks8Collector; true asks the stove to power on.
     */
    fun setOpen(power: Boolean) {
        viewModel.sendIntent(StoveContract.Intent.StartSet.StartSetOpen(power))
    }

    /**
     * 判断是不是正在设置过程中，暂时无用
     */
    var _settingMode = false

    /**
     * The temperature is computed before the guard. Without device data the intent is sent
     * straight away; otherwise the setter's preDoTempRight decides, and through its callback
     * RightTempEndListener snaps the bar and sends the temperature it receives.
     */
    private fun setTempRight(
        pb: StoveProgressBar,
        calculateValFromPBValFunction: (Int) -> Int,
        progress: Float
    ) {
        val temp = calculateValFromPBValFunction(progress.toInt())
        CurrentStoveDeviceX.si("--> onActionEndListener $temp ")
        if (!checkBeforeDoAction()) return

        val device = tryGetDevice()
        if (device == null)
            viewModel.sendIntent(StoveContract.Intent.StartSet.StartSetTempRight(temp))
        else
            device.tslSetter().preDoTempRight(temp) {
                tempRightPreDo(progress, device, pb, this, it)
            }

    }

    /**
     * Left drags skip the snap step and send the computed temperature directly.
     */
    private fun setTempLeft(
        calculateValFromPBValFunction: (Int) -> Int,
        progress: Float
    ) {
        val temp = calculateValFromPBValFunction(progress.toInt())
        CurrentStoveDeviceX.si("--> onActionEndListener $temp ")
        if (!checkBeforeDoAction()) return
        viewModel.sendIntent(StoveContract.Intent.StartSet.StartSetTempLeft(temp))
    }

    /**
     * Snapshot of the latest device data; null before the first load.
     */
    fun tryGetDevice() = viewModel.deviceFlow.value.data

    /**
     * 故障或离线时提示并拒绝操作
     */
    fun checkBeforeDoAction(): Boolean {
        // A fault (code above 0) is checked before offline, so only the fault toast appears when
        // both hold. With no device data the action is refused without a toast.
        val data = viewModel.deviceFlow.value.data ?: return false
        if (data.tslGetter().tryGetErrorCode() > 0) {
            toast(getString(R.string.toast_device_error_no_op))
            return false
        }
        if (viewModel.deviceFlow.value?.data?.device?.onLine == Online.Off) {
            toast("设备离线")
            return false
        }
        return true
    }

    /**
     * Maps the chosen mode to the pair of open flags applyOpen takes: CLOSE (false, false), M1
     * (true, false), M2 (false, true), then sends the adjusted timing.
     */
    private fun setTimingMode(mode: TimingUIMode, timing: Timing) {
        val setting = when (mode) {
            TimingUIMode.CLOSE -> {
                false to false
            }
            TimingUIMode.M1 -> {
                true to false
            }
            TimingUIMode.M2 -> {
                false to true
            }
        }
        val timing = timing.applyOpen(setting.first, setting.second)
        viewModel.sendIntent(StoveContract.Intent.SetTimingFromSetting(mode, timing))
    }

    private fun setGoOut(
        goOutMode: GoOutData,
    ) {
        viewModel.sendIntent(StoveContract.Intent.SetGoOutFromSetting(goOutMode))
    }

    /**
     * The dialog is kept so Skip2SetGoOut can dismiss it.
     */
    private fun showGoOutModeDialog(mode: GoOutData) {
        GoOutModeSelectDialog.newInstance(mode).let {
            it.show(supportFragmentManager, "_GoOutModeSelectDialog_")
            mGoOutModeSelectDialog = it
        }
    }


    private var _errorOfflineDialogJob: Job? = null

    /**
     * Shows the offline dialog inside a coroutine; while it runs, isOffLineShowing is true. If the
     * result's second value is true the screen closes, otherwise faults are checked again.
     */
    private fun alertOffline() {
        LogUtil.i("alertOffline", "_alert_xpl")
        _errorOfflineDialogJob = lifecycleScope.launch {
            val result = alertDeviceOffLine(this@StoveActivity)
            if (result.second)
                finish()
            else {
                checkErrorInternal()
            }
        }
    }


    /**
     * Dialog handles read by the showing checks and closed by the dismiss helpers below.
     */
    private var _errorDialog: AlertDialog? = null
    private var _errorBaoYangDialog: AlertDialog? = null
    private var _errorBuSHuiDialog: AlertDialog? = null
    private var _errorFangDoingDialog: AlertDialog? = null
    private var _tempPoPop: PoPop.Error? = null


    /**
     * The offline dialog is tracked by its coroutine, the others by AlertDialog.isShowing; a null
     * handle counts as not showing.
     */
    private fun isOffLineShowing() = _errorOfflineDialogJob?.isActive == true
    private fun isErrorShowing() = _errorDialog?.isShowing == true
    private fun isBaoYangShowing() = _errorBaoYangDialog?.isShowing == true
    private fun isBushuiShowing() = _errorBuSHuiDialog?.isShowing == true
    private fun isFandDongShowing() = _errorFangDoingDialog?.isShowing == true

    /**
     * Cancels the coroutine waiting on the offline result, so isOffLineShowing turns false right
     * away.
     */
    private fun dismissOffline() {
        _errorOfflineDialogJob?.cancel()
        _errorOfflineDialogJob = null
    }

    /**
     * Closes the BuSHui and FangDong dialogs; fault states call this so those tips give way to
     * faults.
     */
    private fun dismissTips() {
        _errorBuSHuiDialog?.dismiss()
        _errorBuSHuiDialog = null
        _errorFangDoingDialog?.dismiss()
        _errorFangDoingDialog = null
    }

    /**
     * Closes the BaoYang and generic fault dialogs; tip and offline states call this.
     */
    private fun dismissError() {
        _errorBaoYangDialog?.dismiss()
        _errorBaoYangDialog = null
        _errorDialog?.dismiss()
        _errorDialog = null
    }

    private fun alertErrorForShuiYaReal(device: String) {
        // Records the time before showing, so the one-hour window starts now. The first callback
        // re-checks faults and drops the handle; the second asks for the call permission.
        UserHolder.addOrUpdateLastBushui(device = device)
        _errorBuSHuiDialog = StoveDialogs.alertBushui(this,
            {
                checkErrorInternal()
                _errorBuSHuiDialog = null
            },
            {
                preCallPhone()
            })
    }

    private fun alertErrorForFangdongReal(device: String) {
        // Same order and callbacks as the BuSHui alert, for FangDong.
        UserHolder.addOrUpdateLastFangDong(device = device)
        _errorFangDoingDialog =
            StoveDialogs.alertFangdong(this,
                { _errorFangDoingDialog = null; checkErrorInternal() },
                { preCallPhone() }
            )
    }

    /**
     * Public entry used by dialog callbacks and the notification path: asks the ViewModel to
     * re-analyse the device state, then repaints the tip bar.
     */
    fun checkErrorInternal() {
        viewModel.refreshAnalysisDeviceState()
        refreshTipsInternal()
    }


    private fun alertErrorReal(msg: String) {
        // Any open fault dialog is closed first, so only the newest message is shown.
        _errorDialog?.dismiss()
        _errorDialog = null
        _errorDialog = StoveDialogs.alertError(this, msg,
            {
                _errorDialog = null
                _tempPoPop = null
                checkErrorInternal()
            },
            { preCallPhone() })
    }


    /**
     * Fault states own the tip bar, so it is left alone. Otherwise the bar is hidden, and a blue
     * power-off notice is shown when there is no device data or the power state is not 1.
     */
    private fun refreshTipsInternal() {
        // 故障提示优先占用提示栏
        if (viewModel.analysisDeviceStateFlow.value is DeviceAnalysisState.Error) {
            return
        }
        hideTips()
        val data = tryGetDevice()
        if (data == null || data.tslGetter().tryGetPowerState() != 1) {
            val msg = "设备关机中，请注意不要关电、关气！"
            refreshTips(msg, false)
            return
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops any size animator still held.
        _uiValueAnimator?.cancel()
    }

    /**
     * Applies the result only if the device still reports M1 timing. The edited schedule comes
     * back as JSON under _times_; if Timing.fromJson returns null nothing is sent.
     */
    private val contractM1 =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data = viewModel.deviceFlow.value.data ?: return@registerForActivityResult
            val tsl = data.tslGetter()
            val timeMode = tsl.tryGetTimingUIMode()
            val msg = "预约设置 检查当前设置模式是M1 $timeMode "
            TuoBangTimingTag.add("", msg)
            when (timeMode) {
                TimingUIMode.M1 -> {
                    val times = "_times_"
                    TuoBangTimingTag.add("", "预约设置 检查当前设置模式是M1   : 是！")
                    // A missing extra becomes an empty string before parsing.
                    val result = it.data?.extras?.getString(times) ?: ""
                    LogUtil.e("z contractM1 times=" + result, "--set--")
                    val real = Timing.fromJson(result) ?: return@registerForActivityResult
                    setTimingMode(TimingUIMode.M1, real)
                }
                else -> {}
            }
        }

    /**
     * Same as contractM1, requiring M2 timing and sending an M2 schedule.
     */
    private val contractM2 =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data = viewModel.deviceFlow.value.data ?: return@registerForActivityResult
            val tsl = data.tslGetter()
            val timeMode = tsl.tryGetTimingUIMode()
            val msg = "预约设置 检查当前设置模式是M2 $timeMode "
            TuoBangTimingTag.add("", msg)
            when (timeMode) {
                TimingUIMode.M2 -> {
                    TuoBangTimingTag.add("", "预约设置 检查当前设置模式是M2   : 是！")
                    val times = "_times_"
                    val result = it.data?.extras?.getString(times) ?: ""
                    LogUtil.e("z contractM2 times=" + result, "--set--")
                    val real = Timing.fromJson(result) ?: return@registerForActivityResult
                    setTimingMode(TimingUIMode.M2, real)
                }
                else -> {}
            }
        }

    /**
     * Applies only while the heating mode includes go-out. The hour arrives under _hour_, and
     * Bundle.getInt gives 0 when the key is absent; only the hour of the current go-out data is
     * replaced.
     */
    private val contractGoOut =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data = viewModel.deviceFlow.value.data ?: return@registerForActivityResult
            val tsl = data.tslGetter()
            val timeMode = tsl.tryGetStovePropertyHeatingMode()
            val msg = "外出设置 检查当前预约是否开启 $timeMode "
            TuoBangTimingTag.add("", msg)
            if (timeMode == HeatingMode.GoOut.mode || timeMode == HeatingMode.YuYueAndGoOut.mode) {
                TuoBangTimingTag.add("", "外出设置 检查当前预约是否开启 ：是开启的 ")
                it.data?.extras?.let {
                    val hour = "_hour_"
                    val result = it.getInt(hour)
                    LogUtil.e("z goOut=$result", "--set--")
                    val real = tsl.tryGetGoOut().copy(hour = result)
                    setGoOut(real)
                }
            }
        }

    companion object {
        private const val TAG = "StoveActivity_"
        /**
         * Extra key read by doAlertFromNotify; jumpToStoveAdvance writes the same string literal.
         */
        private const val FROM_MESSAGE = "_from_message"
        /**
         * Previous jump coroutine; cancelling it drops a jump still in its 50 ms wait in favour of
         * the newer one.
         */
        private var jumpJob: Job? = null
        /**
         * Runs in GlobalScope, so the jump can finish after the caller's own scope ends; the
         * screen started is StoveAdvanceActivity, not this class.
         */
        fun jump(context: Context, device: StoveDevice, fromMessage: Boolean = false) {
            jumpJob?.cancel()
            jumpJob = GlobalScope.launch {
                jumpToStoveAdvance(
                    device,
                    context,
                    fromMessage
                )
            }
        }

        /**
         * Stamped by jumpToStoveAdvance just before the activity starts; timeUse gives the
         * milliseconds elapsed since then.
         */
        internal var times = 0L
        val timeUse: Long
            get() = (System.currentTimeMillis() - times)
    }

    /**
     * Identity mapping applied to the title alphas in updateBottom.
     */
    private fun checkTitle(alpha: Float): Float {
        return alpha
    }

    // ------
    // The click, tip, dialog and refresh callbacks above are built from the classes below.
    // ------
    private fun Flow<Unit>.debugClick(view: View, activity: StoveActivity): Flow<Unit> =
        StoveLeftModeClickFlow(this, view, activity)

    /**
     * Each extension wraps the tap flow in a small Flow whose collector runs the action and then
     * re-emits, keeping launchIn's collection going for later taps.
     */
    private fun Flow<Unit>.titleBackClick(view: View, activity: StoveActivity): Flow<Unit> =
        StoveFinishClickFlow(this, view, activity)

    private fun Flow<Unit>.rightClick(view: View, activity: StoveActivity): Flow<Unit> =
        StoveMoreClickFlow(this, view, activity)

    private fun Flow<Unit>.leftArcClick(view: View, activity: StoveActivity): Flow<Unit> =
        StoveClicksFlowLambda4(this, view, activity)

    private fun Flow<Unit>.rightArcClick(view: View, activity: StoveActivity): Flow<Unit> =
        StoveClicksFlowLambda6(this, view, activity)

    private fun Flow<Unit>.clockClick(view: View, activity: StoveActivity): Flow<Unit> =
        StoveTimingClickFlow(this, view, activity)

    private fun Flow<Unit>.appointmentClick(view: View, activity: StoveActivity): Flow<Unit> =
        InitViewClicks5Flow(this, view, activity)

    private fun Flow<Unit>.preHeatClick(view: View, activity: StoveActivity): Flow<Unit> =
        InitViewClicks6Flow(this, view, activity)

    private fun Flow<Unit>.modeClick(view: View, activity: StoveActivity): Flow<Unit> =
        InitViewClicks7Flow(this, view, activity)

    private fun Flow<Unit>.shutOffBackClick(view: View, activity: StoveActivity): Flow<Unit> =
        InitViewClicks8Flow(this, view, activity)

    /**
     * Each helper here builds its callable object and invokes it at once, so the work runs on the
     * call itself.
     */
    private fun tipsBaoYangClick(activity: StoveActivity, intCode: Int) = StoveErrorJump(activity, intCode)()

    private fun tipsOtherError(activity: StoveActivity, intCode: Int) = StoveErrorJumpAlt(activity, intCode)()

    private fun baoYangOk(activity: StoveActivity) = CheckErrorAction(activity)()

    private fun baoYangCancel(activity: StoveActivity) = PreCallPhoneAction(activity)()

    private fun baoYangNormalOk(activity: StoveActivity) = CheckErrorActionAlt(activity)()

    private fun baoYangNormalCancel(activity: StoveActivity) = PreCallPhoneActionAlt(activity)()

    /**
     * Arguments are forwarded by position; tvOn is the colour int applied to both titles and
     * units.
     */
    private fun leftAndRightSel(
        ivRight: ImageView, isNowSummer: Boolean, iv: ImageView, unAlpha: Float, tvLeftTitle: TextView,
        tvOn: Int, tvLeftUnit: TextView, tvRightTitle: TextView, tvRightUnit: TextView
    ) = RefreshSideOn(ivRight, isNowSummer, iv, unAlpha, tvLeftTitle, tvOn, tvLeftUnit, tvRightTitle, tvRightUnit)()

    private fun leftAndRightNor(
        iv: ImageView, unAlpha: Float, ivRight: ImageView, tvLeftTitle: TextView, tvOff: Int,
        tvLeftUnit: TextView, tvRightTitle: TextView, tvRightUnit: TextView
    ) = RefreshSideOff(iv, unAlpha, ivRight, tvLeftTitle, tvOff, tvLeftUnit, tvRightTitle, tvRightUnit)()

    private fun leftAndRightDis(
        iv: ImageView, unAlpha: Float, ivRight: ImageView, tvLeftTitle: TextView, tvOff: Int,
        tvLeftUnit: TextView, tvRightTitle: TextView, tvRightUnit: TextView
    ) = UnselectedLeftAndRight(iv, unAlpha, ivRight, tvLeftTitle, tvOff, tvLeftUnit, tvRightTitle, tvRightUnit)()

    private fun leftModeSel(iv: ImageView, activity: StoveActivity) = LeftModeIconUpdate(iv, activity)()

    private fun leftModeNor(iv: ImageView) = LeftModeIconDimmed(iv)()

    private fun leftModeDis(iv: ImageView) = LeftModeIconDimmedAlt(iv)()

    private fun setImageSel(imageView: ImageView, sel: Pair<Boolean, Int>) = ShowSelectedImage(imageView, sel)()

    private fun setImageNor(imageView: ImageView, nor: Pair<Boolean, Int>) = ShowNormalImage(imageView, nor)()

    private fun setImageDis(imageView: ImageView, dis: Pair<Boolean, Int>) = ShowDisabledImage(imageView, dis)()

    private fun refreshCycleSel(actionName: TextView) = RefreshCycleAlphaOn(actionName)()

    private fun refreshCycleNor(actionName: TextView) = RefreshCycleAlphaOnAlt(actionName)()

    private fun refreshCycleDis(actionName: TextView) = RefreshCycleAlphaHalf(actionName)()

    private suspend fun actionTitleUpdate(tag: String, activity: StoveActivity, actionTitle: TextView) =
        ActionTitleRefresh(tag, activity, actionTitle).refresh()

    private fun refreshUiModeUpdate(
        mode: UiMode, leftContent: StoveProgressBar, rightContent: StoveProgressBar, activity: StoveActivity
    ) = UiModeUpdate(mode, leftContent, rightContent, activity)()

    /**
     * Called with the temperature handed back by the setter's preDoTempRight.
     */
    private fun tempRightPreDo(progress: Float, device: StoveDevice, pb: StoveProgressBar, activity: StoveActivity, temp: Int) =
        RightTempEndListener(progress, device, pb, activity)(temp)

    private fun onSettingCheck(activity: StoveActivity, success: Boolean) = SettingModeSetter(activity)(success)

    private suspend fun setCompleteAction(activity: StoveActivity) = SettingModeDelay(activity)()

    /**
     * Cold wrapper: every collect subscribes to the upstream tap flow afresh and routes each tap
     * through StoveLeftModeClickCollector.
     */
    class StoveLeftModeClickFlow(
        private val upstream: Flow<Unit>,
        private val view: View,
        private val activity: StoveActivity,
    ) : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            upstream.collect(StoveLeftModeClickCollector(collector, view, activity))
        }
    }

    class StoveLeftModeClickCollector(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveActivity,
    ) : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            // Debug hook: animates to LEFT without checks and without changing _currentUiMode or
            // _stoveMode.
            StoveActivity.UiMode.LEFT.apply {
                activity.refreshUIModeAnimator(
                    this, "debug"
                )
            }
            downstream.emit(value)
        }
    }

    class StoveFinishClickFlow(
        private val upstream: Flow<Unit>,
        private val view: View,
        private val activity: StoveActivity,
    ) : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            upstream.collect(StoveFinishClickCollector(collector, view, activity))
        }
    }

    class StoveFinishClickCollector(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveActivity,
    ) : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            // Finishes before passing the tap on.
            activity.finish()
            downstream.emit(value)
        }
    }

    class StoveMoreClickFlow(
        private val upstream: Flow<Unit>,
        private val view: View,
        private val activity: StoveActivity,
    ) : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            upstream.collect(StoveMoreClickCollector(collector, view, activity))
        }
    }

    class StoveMoreClickCollector(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveActivity,
    ) : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            activity.apply {
                // Reads the companion's shared current device, not deviceFlow; without a device or
                // product key nothing opens.
                StoveViewModel.currentStoveDeviceX.currentStoveDevice?.device?.let { device ->
                    val product = device.parseProduct()
                    product?.key?.let { StoveMoreActivity.jump(activity, it) }
                }
            }
            downstream.emit(value)
        }
    }

    /**
     * Same wrapping pattern, routing left-arc taps to InitViewLambda4Clicks1Collector.
     */
    class StoveClicksFlowLambda4(
        private val upstream: Flow<Unit>,
        private val view: View,
        private val activity: StoveActivity
    ) : Flow<Unit> {
      /**
       * Every collect subscribes upstream afresh, wrapping the collector in
       * InitViewLambda4Clicks1Collector.
       */
      public override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(InitViewLambda4Clicks1Collector(collector, view, activity))
      }
    }

    /**
     * 在已开启情况下,点击切换展示模式为左侧面板,设置模式切换为冬
     */
    class InitViewLambda4Clicks1Collector<T>(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveActivity
    ) : FlowCollector<T> {
        /**
         * Only when the checks pass, power is 1 and LEFT is not already active does it switch: it
         * sets _currentUiMode and _stoveMode on the activity, animates and refreshes the bottom
         * title. No intent reaches the device.
         */
        override suspend fun emit(value: T) {
            with(view as StoveProgressBar) {
                (activity.viewModel.deviceFlow.value.data as? StoveDevice)?.let { shardData ->
                    with(activity) {
                        if (checkBeforeDoAction()) {
                            with(shardData.tslGetter()) {
                                if (tryGetPowerState() == 1
                                    && _currentUiMode != StoveActivity.UiMode.LEFT
                                ) {
                                    _currentUiMode = StoveActivity.UiMode.LEFT
                                    _stoveMode = StoveMode.Winter
                                    refreshUIModeAnimator(StoveActivity.UiMode.LEFT)
                                    refreshActionTitle("clicks")
                                }
                            }
                        }
                    }
                }
            }
            return downstream.emit(Unit)
        }

    }

    class StoveClicksFlowLambda6(
        private val upstream: Flow<Unit>,
        private val view: View,
        private val activity: StoveActivity
    ) : Flow<Unit> {
      public override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(StoveClicksCollectorLambda6(collector, view, activity))
      }
    }

    class StoveClicksCollectorLambda6<T>(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveActivity
    ) : FlowCollector<T?> {
      /**
       * Mirror of the left-arc collector: switches to RIGHT and sets _stoveMode to Summer on the
       * activity only, with the same checks.
       */
      public override suspend fun emit(value: T?) {
        if (activity.checkBeforeDoAction()) {
          val data = activity.viewModel.deviceFlow.value.data
          if (data != null && data.tslGetter().tryGetPowerState() == 1) {
            if (!(activity._currentUiMode == StoveActivity.UiMode.RIGHT)) {
              activity._currentUiMode = StoveActivity.UiMode.RIGHT
              activity._stoveMode = StoveMode.Summer
              activity.refreshUIModeAnimator(StoveActivity.UiMode.RIGHT)
              activity.refreshActionTitle("clicks")
            }
          }
        }
        downstream.emit(Unit)
      }
    }

    class StoveTimingClickFlow(
        private val upstream: Flow<Unit>,
        private val view: View,
        private val activity: StoveActivity,
    ) : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            upstream.collect(StoveTimingClickCollector(collector, view, activity))
        }
    }

    class StoveTimingClickCollector(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveActivity,
    ) : FlowCollector<Unit> {
        /**
         * The timing dialog opens only when the checks pass and RIGHT is not active, preset to the
         * device's timing UI mode; its handle lets the Skip2SetM1/M2 effects close it.
         */
        override suspend fun emit(value: Unit) {
            val b = activity.checkBeforeDoAction()
            if (b && activity._currentUiMode != StoveActivity.UiMode.RIGHT) {
                activity.viewModel.deviceFlow.value.data?.let {
                        stoveDevice ->
                    val current = stoveDevice.tslGetter().tryGetTimingUIMode()
                    val instance = TimingModeSelectDialog.newInstance(current)
                    instance.show(activity.supportFragmentManager, "_TimingDialog_")
                    activity.mTimingModeSelectDialog = instance
                }
            }
            downstream.emit(value)
        }
    }

    class InitViewClicks5Flow(
        private val flow: Flow<Unit>,
        private val view: View,
        private val activity: StoveActivity
    ) : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            flow.collect(InitViewClicks5Collector(collector, view, activity))
        }
    }

    class InitViewClicks5Collector<T>(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveActivity
    ) : FlowCollector<T> {
        /**
         * When the checks pass and RIGHT is not active, LoadGoOutTime is sent; the dialog opens
         * later from LoadGoOutModeEffect.Success.
         */
        override suspend fun emit(value: T) {
            with(activity) {
                if (checkBeforeDoAction()) {
                    if (_currentUiMode != StoveActivity.UiMode.RIGHT) {
                        (viewModel.deviceFlow.value.data as? StoveDevice)?.let {
                            viewModel.sendIntent(StoveContract.Intent.LoadGoOutTime)
                        }
                    }
                }
            }
            return downstream.emit(Unit)
        }
    }

    class InitViewClicks6Flow(
        private val flow: Flow<Unit>,
        private val view: View,
        private val activity: StoveActivity
    ) : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            flow.collect(InitViewClicks6Collector(collector, view, activity))
        }
    }

    class InitViewClicks6Collector<T>(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveActivity
    ) : FlowCollector<T> {
        /**
         * Acts only when the checks pass and LEFT is not active. When tryGetCycleCanOpen() is true
         * a refusal toast shows and nothing is sent; otherwise the inverse of the current cycle
         * state is requested.
         */
        override suspend fun emit(value: T) {
            with(activity) {
                if (checkBeforeDoAction()) {
                    if (_currentUiMode != StoveActivity.UiMode.LEFT) {
                        (viewModel.deviceFlow.value.data as? StoveDevice)?.let {
                            val tslGetter = it.tslGetter()
                            when {
                                //卫浴工作/燃烧中时无法开启
                                tslGetter.tryGetCycleCanOpen() -> {
                                    toast("卫浴工作/燃烧中，无法开启")
                                }
                                else -> {
                                    viewModel.sendIntent(
                                        StoveContract.Intent.StartSetCycle(!tslGetter.tryGetCycle())
                                    )
                                }
                            }
                        }
                    }
                }
            }
            return downstream.emit(Unit)
        }
    }

    class InitViewClicks7Flow(
        private val flow: Flow<Unit>,
        private val view: View,
        private val activity: StoveActivity
    ) : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            flow.collect(InitViewClicks7Collector(collector, view, activity))
        }
    }

    class InitViewClicks7Collector<T>(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveActivity
    ) : FlowCollector<T> {
        /**
         * Opens the mode dialog preset to the device's current mode when the checks pass.
         */
        override suspend fun emit(value: T) {
            with(activity) {
                if (checkBeforeDoAction()) {
                    (viewModel.deviceFlow.value.data as? StoveDevice)?.let {
                        it.tslGetter()?.let { tslGetter ->
                            tslGetter.tryGetMode()?.let { mode ->
                                ModeSelectDialog.newInstance(mode)
                                    .show(supportFragmentManager, "_ModeSelectDialog_")
                            }
                        }
                    }
                }
            }
            return downstream.emit(Unit)
        }
    }

    class InitViewClicks8Flow(
        private val flow: Flow<Unit>,
        private val view: View,
        private val activity: StoveActivity
    ) : Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            flow.collect(InitViewClicks8Collector(collector, view, activity))
        }
    }

    class InitViewClicks8Collector<T>(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: StoveActivity
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            with(activity) {
                if (checkBeforeDoAction()) {
                    (viewModel.deviceFlow.value.data as? StoveDevice)?.let {
                        it.tslGetter()?.let { tslGetter ->
                            val powerState = tslGetter.tryGetPowerStateBooleanValue()
                            // Toggles power: the inverse of the boolean power state goes to
                            // setOpen.
                            setOpen(!powerState)
                        }
                    }
                }
            }
            return downstream.emit(Unit)
        }
    }

    internal class StoveErrorJump(
        private val activity: StoveActivity,
        private val intCode: Int
    ) : Function0<Unit> {
      public override operator fun invoke(): Unit {
        // Without a device or product the model key is empty; the error code is passed in either
        // case.
        val model = activity.tryGetDevice()?.device?.parseProduct()?.key ?: ""
        ErrorInfoActivity.jump(activity, intCode, model)
      }
    }

    internal class StoveErrorJumpAlt(
        private val activity: StoveActivity,
        private val intCode: Int
    ) : Function0<Unit> {
      public override operator fun invoke(): Unit {
        val model = activity.tryGetDevice()?.device?.parseProduct()?.key ?: ""
        ErrorInfoActivity.jump(activity, intCode, model)
      }
    }

    internal class CheckErrorAction(
        private val activity: StoveActivity
    ) : Function0<Unit> {
      public override operator fun invoke(): Unit {
        // Re-runs the fault check from a dialog button.
        activity.checkErrorInternal()
      }
    }

    internal class CheckErrorActionAlt(
        private val activity: StoveActivity
    ) : Function0<Unit> {
      public override operator fun invoke(): Unit {
        activity.checkErrorInternal()
      }
    }

    internal class PreCallPhoneAction(
        private val activity: StoveActivity
    ) : Function0<Unit> {
      public override operator fun invoke(): Unit {
        // Starts the call-permission request from a dialog button.
        activity.preCallPhone()
      }
    }

    internal class PreCallPhoneActionAlt(
        private val activity: StoveActivity
    ) : Function0<Unit> {
      public override operator fun invoke(): Unit {
        activity.preCallPhone()
      }
    }

    internal class RefreshSideOn(
        private val ivRight: ImageView,
        private val isNowSummer: Boolean,
        private val iv: ImageView,
        private val unAlpha: Float,
        private val leftTv: TextView,
        private val tvOn: Int,
        private val leftUnit: TextView,
        private val rightTv: TextView,
        private val rightUnit: TextView
    ) : Function0<Unit> {
      /**
       * Powered and online: full bathroom icon, heating icon dimmed to unAlpha when Summer, and
       * all four labels in the selected colour.
       */
      public override operator fun invoke(): Unit {
        ivRight.setImageResource(R.drawable.e3_control_icon_display_bathroom_nor)
        LogUtil.e("isNowSummer=$isNowSummer", "cccccxxxx")
        if (isNowSummer) {
          iv.alpha = unAlpha
          iv.setImageResource(R.drawable.e3_control_icon_display_heating_dis)
        } else {
          iv.alpha = 1F
          iv.setImageResource(R.drawable.e3_control_icon_display_heating_nor)
        }
        ivRight.alpha = 1F
        leftTv.setTextColor(tvOn)
        leftUnit.setTextColor(tvOn)
        rightTv.setTextColor(tvOn)
        rightUnit.setTextColor(tvOn)
      }
    }

    internal class RefreshSideOff(
        private val iv: ImageView,
        private val unAlpha: Float,
        private val ivRight: ImageView,
        private val leftTv: TextView,
        private val tvOff: Int,
        private val leftUnit: TextView,
        private val rightTv: TextView,
        private val rightUnit: TextView
    ) : Function0<Unit> {
      /**
       * Both icons dimmed to unAlpha with their disabled images; labels in the off colour.
       */
      public override operator fun invoke(): Unit {
        iv.alpha = unAlpha
        ivRight.alpha = unAlpha
        iv.setImageResource(R.drawable.e3_control_icon_display_heating_dis)
        ivRight.setImageResource(R.drawable.e3_control_icon_display_bathroom_dis)
        leftTv.setTextColor(tvOff)
        leftUnit.setTextColor(tvOff)
        rightTv.setTextColor(tvOff)
        rightUnit.setTextColor(tvOff)
      }
    }

    class UnselectedLeftAndRight(
        private val iv: ImageView,
        private val unAlpha: Float,
        private val ivRight: ImageView,
        private val leftTv: TextView,
        private val tvOff: Int,
        private val leftUnit: TextView,
        private val rightTv: TextView,
        private val rightUnit: TextView
    ) : () -> Unit {
        /**
         * Same effect as RefreshSideOff, used for the dis branch.
         */
        override fun invoke() {
            iv.alpha = unAlpha
            ivRight.alpha = unAlpha
            iv.setImageResource(R.drawable.e3_control_icon_display_heating_dis)
            ivRight.setImageResource(R.drawable.e3_control_icon_display_bathroom_dis)
            leftTv.setTextColor(tvOff)
            leftUnit.setTextColor(tvOff)
            rightTv.setTextColor(tvOff)
            rightUnit.setTextColor(tvOff)
        }
    }

    class LeftModeIconUpdate(
        private val iv: ImageView,
        private val activity: StoveActivity
    ) : () -> Unit {
        /**
         * Full heating image; alpha 0.5 when the screen's _stoveMode is Summer, otherwise 1.
         */
        override fun invoke() {
            iv.setImageResource(R.drawable.e3_control_icon_display_heating_nor)
            iv.alpha = if (activity._stoveMode == StoveMode.Summer) 0.5f else 1.0f
        }
    }

    class LeftModeIconDimmed(private val iv: ImageView) : () -> Unit {
        override fun invoke() {
            iv.alpha = 0.5f
            iv.setImageResource(R.drawable.e3_control_icon_display_heating_dis)
        }
    }

    class LeftModeIconDimmedAlt(private val iv: ImageView) : () -> Unit {
        override fun invoke() {
            iv.alpha = 0.5f
            iv.setImageResource(R.drawable.e3_control_icon_display_heating_dis)
        }
    }

    /**
     * Only the resource half of the pair is used; the boolean was already consumed by
     * updateUiByState.
     */
    class ShowSelectedImage(private val imageView: ImageView, private val sel: Pair<Boolean, Int>) : () -> Unit {
        override fun invoke() {
            imageView.setImageResource(sel.second)
        }
    }

    class ShowNormalImage(private val imageView: ImageView, private val nor: Pair<Boolean, Int>) : () -> Unit {
        override fun invoke() {
            imageView.setImageResource(nor.second)
        }
    }

    class ShowDisabledImage(private val imageView: ImageView, private val dis: Pair<Boolean, Int>) : () -> Unit {
        override fun invoke() {
            imageView.setImageResource(dis.second)
        }
    }

    internal class RefreshCycleAlphaOn(
        private val actionName: TextView
    ) : Function0<Unit> {
      public override operator fun invoke(): Unit {
        // Full label alpha for the selected cycle state; the Alt class below gives the same result
        // for the nor state.
        actionName.alpha = 1f
      }
    }

    internal class RefreshCycleAlphaOnAlt(
        private val actionName: TextView
    ) : Function0<Unit> {
      public override operator fun invoke(): Unit {
        actionName.alpha = 1f
      }
    }

    internal class RefreshCycleAlphaHalf(
        private val actionName: TextView
    ) : Function0<Unit> {
      public override operator fun invoke(): Unit {
        // Half alpha for an off or offline device.
        actionName.alpha = 0.5f
      }
    }

    internal class ActionTitleRefresh(
        private val tag: String,
        private val activity: StoveActivity,
        private val actionTitle: TextView
    ) {
      public suspend fun refresh() {
        // Waits 100 ms, then reads the device; without data the title is left as it is. Otherwise
        // the bottom title ends hidden for G1 or E1 devices while RIGHT is active and visible in
        // every other case.
        delay(100L)
        LogUtil.d(tag, "refreshActionTitle")
        val data = activity.tryGetDevice()
        if (data == null) {
          return
        }
        val device = data.device
        if (device == null) {
          return
        }
        val isShow = (device.isG1() && activity._currentUiMode == StoveActivity.UiMode.RIGHT) ||
            (device.isE1() && activity._currentUiMode == StoveActivity.UiMode.RIGHT)
        actionTitle.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        // The second assignment overrides the first one.
        actionTitle.visibility = if (isShow) View.INVISIBLE else View.VISIBLE
      }
    }

    class UiModeUpdate(
        private val mode: StoveActivity.UiMode,
        private val leftContent: StoveProgressBar,
        private val rightContent: StoveProgressBar,
        private val activity: StoveActivity
    ) : () -> Unit {

        /**
         * Sets widths and turns dragging off before resizing; in RIGHT the right bar may drag only
         * when _stoveMode is Summer. The animator's doOnEnd sets canDrag again afterwards.
         */
        override fun invoke() {
            when (mode) {
                StoveActivity.UiMode.LEFT -> {
                    leftContent.updateWidth(true)
                    rightContent.updateWidth(false)
                    leftContent.canDrag = false
                    rightContent.canDrag = false
                }
                StoveActivity.UiMode.RIGHT -> {
                    leftContent.updateWidth(false)
                    rightContent.updateWidth(true)
                    leftContent.canDrag = false
                    rightContent.canDrag = activity._stoveMode == StoveMode.Summer
                }
                else -> {
                }
            }
        }
    }

    class RightTempEndListener(
        private val progress: Float,
        private val device: StoveDevice,
        private val pb: StoveProgressBar,
        private val activity: StoveActivity
    ) : (Int) -> Unit {
        /**
         * Snaps the bar to the device's water-out range before sending: with floor 35, upper 60
         * and temperature 70, max is 25, progress 35 clamps to 25 and the text shows 60. The
         * intent carries temp as received.
         */
        override fun invoke(temp: Int) {
            CurrentStoveDeviceX.si("    --> onActionEndListener $progress ")
            val waterOutTemperatureUp = device.tslGetter().tryGetWaterOutTemperatureUpper()
            val waterOutTemperatureLow = device.tslGetter().tryGetWaterOutTemperatureFloor()
            val maxInt = waterOutTemperatureUp - waterOutTemperatureLow
            pb.setMax(maxInt.toFloat())
            //修正pb
            val pbProgress = temp - waterOutTemperatureLow
            val to =
                if (pbProgress < 0) 0 else if (temp >= waterOutTemperatureUp) maxInt else pbProgress
            CurrentStoveDeviceX.si("    --> onActionEndListener $to ")
            pb.setProgress(to.toFloat())
            //修正文字
            activity.refreshRightTemp(waterOutTemperatureLow + to)
            // Sent after the bar and text are corrected, so the screen shows the clamped value
            // while the request is in flight.
            activity.viewModel.sendIntent(StoveContract.Intent.StartSet.StartSetTempRight(temp))
        }
    }

    internal class SettingModeSetter(
        private val activity: StoveActivity
    ) : Function1<Boolean, Unit> {
      public override operator fun invoke(it: Boolean): Unit {
        // Stores the setter's check result in _settingMode.
        activity._settingMode = it
      }
    }

    internal class SettingModeDelay(
        private val activity: StoveActivity
    ) {
      public suspend operator fun invoke() {
        // Clears _settingMode 2 seconds after a set completes.
        delay(2000L)
        activity._settingMode = false
      }
    }
}

/**
 * Registers the device as current, waits 50 ms, stamps StoveActivity.times and starts
 * StoveAdvanceActivity with the _from_message flag.
 */
suspend fun jumpToStoveAdvance(
    device: StoveDevice,
    context: Context,
    fromMessage: Boolean,
) {
    StoveViewModel.initCurrentDevice(device)
    delay(50)
    StoveActivity.times = System.currentTimeMillis()
    LogUtil.e("jump ", "_xpl_")
    // Same key as FROM_MESSAGE.
    val bundle = bundleOf("_from_message" to fromMessage)
    if (context is Activity) {
        val intent = Intent(context, StoveAdvanceActivity::class.java)
        intent.putExtras(bundle)
        // From an Activity no flags are added unless fromMessage, which sets NEW_TASK plus
        // CLEAR_TOP.
        if (fromMessage) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        context.startActivity(intent)
    } else {
        val intent = Intent(context, StoveAdvanceActivity::class.java)
        intent.putExtras(bundle)
        // Starting from a non-activity context needs a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // With fromMessage the flags are replaced by NEW_TASK plus CLEAR_TOP; NEW_TASK stays set
        // either way.
        if (fromMessage) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        context.startActivity(intent)
    }
}
