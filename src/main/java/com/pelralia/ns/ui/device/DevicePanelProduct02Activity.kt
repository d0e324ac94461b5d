/*
 * Shows and controls one heater device's panel: it reads the current device from
 * CurrentDeviceManager, sends requests to DevicePanel02ViewModel through sendIntent, and redraws
 * the screen from each DeviceDetail it gets back. On initialize it subscribes to the view model's
 * flows first, then wires the views and sends InitMQtt. Each onResume and each pull-to-refresh
 * sends LoadDevice, redraws from the cached detail, and then asks for appointments and OTA state.
 * Temperature edits pass checkBeforeSet and are clamped to TEMP_MIN..TEMP_MAX before a
 * ChangedTemperature intent is sent. Offline and fault states open dialogs, which are dismissed on
 * stop or destroy.
 */
package com.pelralia.ns.ui.device

import android.Manifest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.constraintlayout.widget.ConstraintLayout
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.billy.android.swipe.SmartSwipeRefresh
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.ToastUtil
import com.pelralia.ns.base.clicks
import com.pelralia.ns.base.consumeWhenResumed
import com.pelralia.ns.base.viewbinding.viewBindingActivity
import com.pelralia.ns.data.model.AlertErrorInfo
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.DeviceDetail
import com.pelralia.ns.data.model.canAlert
import com.pelralia.ns.data.model.getAppointment
import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.data.model.handleError
import com.pelralia.ns.data.model.handleErrorName
import com.pelralia.ns.data.model.handleErrorType
import com.pelralia.ns.data.model.isEmpty
import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.ui.device.vm.DevicePanel02ViewModel
import com.pelralia.ns.wediget.dialogError
import com.pelralia.ns.wediget.dialogOffLine
import com.pelralia.ns.wediget.longTouch
import com.pelralia.ns.wediget.singleOrLongClick
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch

/**
 * The layout id goes to BaseActivity, while binding is built with
 * ActivityDevicePanelBinding::bind, so any layout passed here must hold the views that binding
 * expects.
 */
class DevicePanelProduct02Activity(resId: Int = R.layout.activity_device_panel) :
    BaseActivity(resId){

    /**
     * Read by tryGetDebounce. While it is true the debounce is 50 ms; the first read sets it to
     * false, and later reads give 1000 ms.
     */
    private var _loadFirst : Boolean = true

    private var _loadFirstDetail : Boolean = true

    internal val binding: ActivityDevicePanelBinding by viewBindingActivity(ActivityDevicePanelBinding::bind)

    /**
     * Scoped to this activity by viewModels(). The nested click collectors reach it through their
     * activity reference to send intents.
     */
    internal val viewModel: DevicePanel02ViewModel by viewModels()

    companion object {

        // Extra key under which jump puts the Device into the Intent bundle.
        private const val DEVICE = "DEVICE"

        private const val TAG_CODE = "_code_"

        // Clears CurrentDeviceManager and makes device current before the screen starts, so every
        // later read on the panel goes through requestDevice rather than the extras. With an
        // Activity context, flags are set only when message is true. From any other context
        // NEW_TASK is always added, because starting an activity from a non-activity context needs
        // a new task.
        fun jump(context: Context, device: Device, message: Boolean = false) {

            CurrentDeviceManager.clear("jump")

            CurrentDeviceManager.setCurrentDevice(device)
            val bundle = bundleOf(DEVICE to device)
            if (context is Activity) {
                context.startActivity(
                    Intent(context, DevicePanelProduct02Activity::class.java)
                        .also { intent ->
                            bundle?.let { bundle ->
                                intent.putExtras(bundle)
                            }
                            // When message is true this assignment replaces whatever flags the
                            // intent already held with CLEAR_TOP plus NEW_TASK.
                            if (message) {
                                /**
                                 * [Intent.FLAG_ACTIVITY_CLEAR_TOP] 作用: 开启新的 Activity 前将 栈中 该 Activity 之上的所有 Activity 销毁掉
                                 * */
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                        }
                )
            } else {
                context.startActivity(
                    Intent(context, DevicePanelProduct02Activity::class.java)
                        .also { intent ->
                            bundle?.let { bundle ->
                                intent.putExtras(bundle)
                            }
                            // NEW_TASK is ORed in so that any flags already on the intent are
                            // kept.
                            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
                            if (message) {
                                // With message the flags are overwritten, but NEW_TASK is still
                                // part of the new value.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                        }
                )
            }
        }

        // Upper temperature bound. The arc spans TEMP_MAX - TEMP_MIN = 16 steps, as set in
        // refreshTempRange.
        const val TEMP_MAX = 48

        const val TEMP_MIN = 32

        const val TEMP_POINT = 35

        /**
         * [未连接-0, 信号极弱-1~25 , 信号较弱-26~50, 信号良好-51~75, 信号极好-76~100]
         * [rssi] 信号强度
         * */
        @JvmStatic
        fun refreshRssi(rssi: Int): Int {
            // A value of 0 maps straight to the no-signal icon. Example: rssi 60 falls in 51..75
            // and gives icon_wifi_3. Because when takes the first matching branch, 75 also gives
            // icon_wifi_3. Negative values and values above 100 fall to else.
            if (rssi == 0) {
                return R.drawable.icon_wifi // 0
            }
            return when (rssi) {
                in 1..25 -> { R.drawable.icon_wifi_1 }
                in 26..50 -> { R.drawable.icon_wifi_2 }
                in 51..75 -> { R.drawable.icon_wifi_3 }
                in 75..100 -> { R.drawable.icon_wifi_4 }
                // 0 的时候 也 没事
                else -> { R.drawable.icon_wifi }
            }
        }

        // Returns values strictly between 32 and 48 unchanged. Anything at or above 48 becomes 48,
        // and anything else becomes 32. Example: 49 gives 48, 33 stays 33, 32 gives 32 through the
        // else branch, and 0 gives 32.
        fun validateTemp(value :Int) : Int {
            if (value in (TEMP_MIN + 1 until TEMP_MAX)) {
                return value
            }
            return when ( value ) {
                in (TEMP_MAX ..Int.MAX_VALUE) -> {
                    TEMP_MAX
                }
                else -> {
                    TEMP_MIN
                }
            }
        }

        // Logs msg under the DevicePanel tag.
        internal fun logger(msg: String) {
            LogUtil.i(msg, "DevicePanel")
        }

        internal fun logCode(msg: String) {
            LogUtil.i(msg, TAG_CODE)
        }

        // Returns true when a set command must be blocked, after showing a toast; false means the
        // caller may send. The checks run in order: powered off, then a positive fault code, then
        // child lock. The child-lock check is skipped for cycle-compatible devices.
        internal fun checkBeforeSet() : Boolean {
            val device = CurrentDeviceManager.requestDevice()
            // A device with no detail yet is not blocked and gets no toast.
            val deviceDetail = (device.detail ?: return false)

            if (!deviceDetail.switch) {
                ToastUtil.toast("设备已关机，暂无法操作")
                return true
            }

            // Only a positive code blocks here, while refreshTipsByCode shows a tip for any code
            // of zero or above.
            if (deviceDetail.handleError() > 0) {
                ToastUtil.toast("设备故障，请勿操作")
                return true
            }

            val isChildLock = deviceDetail.childLock
            // Cycle-compatible devices skip the child-lock check; refreshModeChildLock also hides
            // the lock icon for them.
            if (CurrentDeviceManager.requestDevice().isCycleCompat()) {
                // 不处理
            } else if (isChildLock) {
                ToastUtil.toast("童锁已开启，设置失败")
                return true
            }

            return false
        }

    }

    /**
     * The collectors are set up first, then the views, then InitMQtt is sent. The update dot
     * starts hidden until otaState reports an Upgrade.
     */
    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initMqtt()
        refreshOta(false)
    }

    /**
     * Hands the current device to the view model with InitMQtt; the connection itself is handled
     * there.
     */
    internal fun initMqtt()  {
        val device = CurrentDeviceManager.requestDevice()
        viewModel.sendIntent(DevicePanel02ViewModel.Intent.InitMQtt(device))
    }

    /**
     * Reloads each time the screen comes back to the foreground, not only on first start.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Sends LoadDevice, then redraws at once from the detail cached in CurrentDeviceManager with
     * first = true, so this redraw never raises the offline dialog. Without a cached detail it
     * stops after LoadDevice and sends neither LoadAppointment nor CheckOta. Called from onResume
     * and from pull-to-refresh.
     */
    private fun loadData() {
        val device = CurrentDeviceManager.requestDevice()
        viewModel.sendIntent(DevicePanel02ViewModel.Intent.LoadDevice(device))
        val detail = device.detail ?: return
        refreshDeviceDetail(detail, device.mac, true, device)

        viewModel.sendIntent(DevicePanel02ViewModel.Intent.LoadAppointment)
        viewModel.sendIntent(DevicePanel02ViewModel.Intent.CheckOta)

        logCode("code = ${device.code}")
    }

    /**
     * Consumes the first-load flag: the first call returns 50 ms and every later call returns 1000
     * ms.
     */
    private fun tryGetDebounce() : Long {

        return if (_loadFirst) {
            _loadFirst = false
            50L
        } else {
            1000L
        }
    }

    /**
     * Common end point for arc drags and for non-cycle taps and holds. It returns silently when
     * checkBeforeSet blocks; otherwise it clamps and sends ChangedTemperature. Unlike
     * validateTemp, coerceIn keeps 32 and 48 as they are, and 50 becomes 48.
     */
    internal fun beforeChangedTempLongPressed(dest : Int) {
        if (checkBeforeSet()) {
            return
        }
        val temp = dest.coerceIn(TEMP_MIN, TEMP_MAX)
        viewModel.sendIntent(DevicePanel02ViewModel.Intent.ChangedTemperature(temp))
    }

    // + (true) or − (false) on a device that is not cycle-compatible: a hold has already stepped the
    // shown temperature (longTouch), a tap steps it once; the shown value is then sent.
    internal fun doSetting(setting : Boolean, held: Boolean = false) {
        // The text must be a plain integer. refreshTemp, the arc callback and the long-touch
        // handlers only ever write integers there.
        val shown = binding.deviceTemp.text.toString().toInt()
        // Example: with 40 shown, a tap on + sends validateTemp(41) = 41. With held true, 40 is
        // sent as shown, because longTouch has already stepped it.
        beforeChangedTempLongPressed(if (held) shown else validateTemp(shown + if (setting) 1 else -1))
    }

    /**
     * Sets up four subscriptions: the detail flow twice (the title with debounce, the panel with
     * sample), set and load results, and OTA state for the update dot.
     */
    private fun initViewModel() {
        // The debounce window is read once, when this chain is built, so only a value that stays
        // unchanged for that long reaches the title. Empty devices are skipped.
        viewModel.currentDeviceDetailFlow
            .flowWithLifecycle(lifecycle)
            .debounce(tryGetDebounce())
            .onEach {device ->
                if (device.isEmpty().not()) {
                    refreshDeviceName(device.getDisplayName())
                }
            }.launchIn(lifecycleScope)

        // sample(1000L) passes on at most the latest device once per second, so a burst of updates
        // causes one redraw. This collector has no flowWithLifecycle, so it keeps running while
        // stopped until lifecycleScope ends with the activity.
        lifecycleScope.launch {
            viewModel.currentDeviceDetailFlow
                .sample(1000L)
                .collect {device ->
                    val d = device.detail ?: return@collect
                    // Drawing is posted on Main because it touches views. Leaving first at false
                    // means an offline detail here can open the offline dialog.
                    lifecycleScope.launch(Dispatchers.Main) {
                        refreshDeviceDetail(d, device.mac, device = device)
                    }
                }
        }

        // After a set command succeeds, LoadDevice is sent to read the device state back. On
        // completion, success or failure, the refresh spinner is stopped.
        viewModel.setPropertyFlow.consumeWhenResumed(this) {
            onSuccess{
                viewModel.sendIntent(DevicePanel02ViewModel.Intent.LoadDevice(CurrentDeviceManager.requestDevice()))
            }
            onStart {
            }
            onFail {
                // The failure message from the result is shown as a toast.
                toast(it.msg)
            }
            onCompleted {
                onLoadComplete()
            }
        }

        viewModel.loadDetailFlow.consumeWhenResumed(this) {
            onStart {
            }
            onCompleted {
                onLoadComplete()
            }
            onSuccess {
                // Null or empty results are ignored, which leaves the cached detail in place.
                if (it.data == null || it.data.isEmpty()) {
                    return@onSuccess
                }
                val detail = it.data.detail ?: return@onSuccess
                // Stores the new detail before drawing, because checkBeforeSet, the click
                // collectors and refreshByCode all read the device from CurrentDeviceManager.
                CurrentDeviceManager.updateCurrentDeviceDetail(detail)
                refreshDeviceDetail(detail, it.data.mac, device = it.data)
            }
            onFail {
            }
        }


        // Only an Upgrade result shows the dot; Latest and a null state both hide it.
        viewModel.otaState.flowWithLifecycle(lifecycle).onEach {
            when(it?.otaData) {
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
    }

    /**
     * The dot is looked up by id rather than through binding. Hiding it uses GONE, so it takes no
     * space.
     */
    private fun refreshOta(has: Boolean) {

        findViewById<View>(R.id.iv_right_dot).visibility = if (has) View.VISIBLE else View.GONE
    }

    /**
     * Stops the pull-to-refresh animation, and does nothing once onDestroy has cleared
     * mSmartSwipeRefresh.
     */
    internal fun onLoadComplete() {
        mSmartSwipeRefresh?.finished(true)
    }

    /**
     * Redraws every panel part from one detail. Most parts use open to choose between the active
     * and greyed look. first is true only when called from loadData; every other caller leaves it
     * false.
     */
    internal fun refreshDeviceDetail(detail : DeviceDetail, mac: String, first: Boolean = false, device: Device) {
        logger("detail : $detail")
        // Example: switch true with status false gives open false, so controls grey out even
        // though the device is switched on.
        val open = detail.switch && detail.status
        refreshOnOff(detail.switch, detail.status)
        logger("isCycleCompat = ${device.isCycleCompat()}")
        refreshModeChildLock(detail.childLock, open, device.isCycleCompat())

        refreshActionEnergy(detail.eco, open)
        refreshActionZenYa(detail.zenYa, open, true)

        refreshTemp(detail.temperature, open)
        refreshOnline(detail.status, detail.rssi, open)
        refreshQuantity(detail.volume, open)
        // Heating uses switch instead of open, so its icon can show as active while status is
        // false.
        refreshModeHeating(detail.flame, detail.switch)
        refreshActionAppoint(detail.getAppointment(), open)
        refreshActionCirculation(detail.cycle, open, true)
        refreshTipsByCode(mac, detail, open)

        // An offline status opens the offline dialog unless this is the first draw from loadData;
        // alertOffline itself throttles repeats.
        if (detail.status.not() && first.not()) {
            alertOffline()
        }
        refreshByCode()
    }

    /**
     * Builds HeaterProductByCode from the current device and logs it. The onChanged callback only
     * logs the code captured here.
     */
    private fun refreshByCode() {
        val device = CurrentDeviceManager.requestDevice()
        val code = device.code
        val headerProductByCode = HeaterProductByCode.from(device)
        logCode("headerProductByCode = $headerProductByCode")
        headerProductByCode.onChanged { _, _, _, _ ->
            logCode("onChanged: code = $code")
        }
    }

    /**
     * Sets up pull-to-refresh, navigation, the temperature controls and the action click flows. It
     * then draws a default switched-off state until data arrives.
     */
    private fun initView() {
        val swipe = SmartSwipeRefresh.drawerMode(binding.content, false)
        // Only refresh is used: it reruns loadData, while load more is disabled and its callback
        // left empty.
        swipe.setDataLoader(object : SmartSwipeRefresh.SmartSwipeRefreshDataLoader {
            override fun onRefresh(ssr: SmartSwipeRefresh) {
                loadData()
            }

            override fun onLoadMore(ssr: SmartSwipeRefresh) {

            }
        })
        swipe.disableLoadMore()
        // Kept in a field so onLoadComplete can finish it and onDestroy can detach its loader.
        mSmartSwipeRefresh = swipe
        findViewById<View>(R.id.debug).clicks(lifecycleScope, 500L) {
            // Returns without showing anything while CodeDebugDialog.hasShow is true.
            if (CodeDebugDialog.hasShow) {
                return@clicks
            }
            CodeDebugDialog().show(supportFragmentManager, "TAG")
        }

        findViewById<View>(R.id.iv_title_back).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.iv_right).setOnClickListener {
            DeviceMoreActivity.jump(this)
        }

        // On cycle-compatible devices each call sends one step down, then LoadDevice to read the
        // device back. Other devices go through doSetting, where it tells whether the press was a
        // hold.
        binding.deviceMinus.singleOrLongClick(lifecycleScope) {
            if (CurrentDeviceManager.requestDevice().isCycleCompat()) {
                if (checkBeforeSet()) {
                    return@singleOrLongClick
                }
                // Example: with 33 shown this sends validateTemp(32) = 32, and with 48 shown it
                // sends 47.
                viewModel.sendIntent(DevicePanel02ViewModel.Intent.ChangedTemperature(validateTemp(binding.deviceTemp.text.toString().toInt() - 1)))
                viewModel.sendIntent(DevicePanel02ViewModel.Intent.LoadDevice(CurrentDeviceManager.requestDevice()))
            } else {
                doSetting(false, it)
            }
        }
        // On non-cycle devices each repeat only changes the shown number and sends nothing. The
        // value goes out when singleOrLongClick reports a hold and doSetting sends what is shown.
        // isFastDoubleClick skips repeats that come too close together.
        binding.deviceMinus.longTouch(lifecycleScope) {
            if (CurrentDeviceManager.requestDevice().isCycleCompat()) {
                // TODO: 单击、连击处理
            } else {
                if (MyFastClickUtil.isFastDoubleClick()) {
                    return@longTouch
                }
                binding.deviceTemp.text = "${validateTemp(binding.deviceTemp.text.toString().toInt() - 1)}"
            }
        }

        binding.devicePlus.singleOrLongClick(lifecycleScope) {
            if (CurrentDeviceManager.requestDevice().isCycleCompat()) {
                if (checkBeforeSet()) {
                    return@singleOrLongClick
                }
                // Example: with 47 shown this sends 48. At 48 it sends validateTemp(49) = 48
                // again, so the value stays at the top.
                viewModel.sendIntent(DevicePanel02ViewModel.Intent.ChangedTemperature(validateTemp(binding.deviceTemp.text.toString().toInt() + 1)))
                viewModel.sendIntent(DevicePanel02ViewModel.Intent.LoadDevice(CurrentDeviceManager.requestDevice()))
            } else {
                doSetting(true, it)
            }

        }
        // Same as the minus hold but stepping up; validateTemp stops the shown value at 48.
        binding.devicePlus.longTouch(lifecycleScope) {

            if (CurrentDeviceManager.requestDevice().isCycleCompat()) {
                // TODO: 单击、连击处理
            } else {
                if (MyFastClickUtil.isFastDoubleClick()) {
                    return@longTouch
                }
                binding.deviceTemp.text = "${validateTemp(binding.deviceTemp.text.toString().toInt() + 1)}"
            }
        }

        // The tips, energy, zenya, appointment and power buttons run the click flows of this
        // screen (InitViewLambda16Clicks1/3, ZenJiaClickFlow and the nested
        // AppointmentClickFlow/SwitchClickFlow): error page, eco toggle, zenya toggle,
        // appointment list, power toggle.
        InitViewLambda16Clicks1(binding.contentTips.clicks(), binding.contentTips, this).launchIn(lifecycleScope)
        // Opens PumpCycleActivity. refreshActionCirculation hides this view on non-cycle devices
        // and enables it only while open on cycle-compatible ones.
        binding.deviceActionClock.clicks(lifecycleScope, 500L) {
            if (MyFastClickUtil.isFastDoubleClick()) {
                return@clicks
            }
            PumpCycleActivity.jump(this@DevicePanelProduct02Activity)
        }

        InitViewLambda16Clicks3(binding.deviceActionEnergy.clicks(), binding.deviceActionEnergy, this).launchIn(lifecycleScope)
        ZenJiaClickFlow(binding.deviceActionZenya.clicks(), binding.deviceActionZenya, this).launchIn(lifecycleScope)
        // Appointment taps are checked in AppointmentClickCollector, and power taps in
        // SwitchClickCollector.
        AppointmentClickFlow(binding.deviceActionAppointment.clicks(), binding.deviceActionAppointment, this).launchIn(lifecycleScope)
        SwitchClickFlow(binding.deviceShutOffBack.clicks(), binding.deviceShutOffBack, this).launchIn(lifecycleScope)
        // Adding TEMP_MIN to the arc progress and truncating gives the temperature, which is then
        // limited to 32..48. Example: progress 7.6 gives 39.6, which becomes 39. Dragging only
        // updates the shown number.
        binding.deviceArc.onProgressChanged = {
            val arcTemp = (it + TEMP_MIN).toInt()
            val temp = if (arcTemp >= TEMP_MAX) {
                TEMP_MAX
            } else if (arcTemp > TEMP_MIN) {
                arcTemp
            } else {
                TEMP_MIN
            }
            binding.deviceTemp.text = "$temp"
        }
        // Only when the drag ends is the shown value sent, through the same checks as a long
        // press.
        binding.deviceArc.onActionEndListener = {
            beforeChangedTempLongPressed(binding.deviceTemp.text.toString().toInt())
        }

        // Default look before any detail: full 32 to 48 range, zero volume, every mode off, and
        // the tip hidden.
        refreshTempRange()
        refreshQuantity(0, false)
        refreshTemp(0)
        refreshModeAppointment(false)
        refreshModeChildLock(false)
        refreshModeHeating(false)
        refreshActionAppoint(false)
        refreshActionCirculation(false, feature = true)
        refreshActionEnergy(false)
        refreshActionZenYa(false)
        refreshTips("")
        refreshRssi(0)
    }

    private fun refreshDeviceName(name: String) {
        findViewById<TextView>(R.id.tv_title).text = name
    }

    /**
     * Clamps with validateTemp, so the 0 from initView shows 32 at progress 0; 40 gives progress
     * 8. When open, the arc is red, the text is dark, and the arc can be dragged.
     */
    private fun refreshTemp(temp: Int, open: Boolean = false) {


        val temperature = validateTemp(temp)
        val progress = (temperature - TEMP_MIN)

        binding.deviceArc.setProgress(progress.toFloat())
        binding.deviceArc.setProgressColor(resources.getColor(
            if (open) R.color.color_red_app_80 else R.color.gray_afbcc3
        ))
        val enableColor  = resources.getColor(R.color.color_text_h1)
        val disableColor = resources.getColor(R.color.gray_cdd4d8)

        binding.deviceTemp.setTextColor(
            if (open) enableColor else disableColor
        )
        binding.deviceTempUnit.setTextColor(
            if (open) enableColor else disableColor
        )
        binding.deviceTemp.text = "$temperature"

        // refreshOnOff also sets canDrag from the same switch && status value; refreshDeviceDetail
        // calls this later, so this value is the one that remains.
        binding.deviceArc.canDrag = open
    }

    /**
     * The arc max is max - min, 16 by default, which matches refreshTemp's progress = temperature
     * - TEMP_MIN. Only the max label's colour follows enable, and the default false greys it.
     */
    private fun refreshTempRange(max : Int  = TEMP_MAX, min: Int = TEMP_MIN, enable: Boolean = false) {
        val unit = getString(R.string.temp_unit)
        binding.deviceTempMax.text = max.toString() + unit
        binding.deviceTempMin.text = min.toString() + unit

        binding.deviceArc.setMax((max - min).toFloat())

        val enableColor = resources.getColor(R.color.color_text_h3)
        val disableColor = resources.getColor(R.color.gray_bbbbbb)
        binding.deviceTempMax.setTextColor(if (enable) enableColor else disableColor)
    }

    private fun refreshQuantity(quantity: Int, open: Boolean) {

        // Volume is divided by 10 for display, so 125 is passed to the device_current_quantity
        // format as 12.5.
        binding.deviceQuantity.text = String.format(getString(R.string.device_current_quantity), quantity * 1F / 10F)

        val enableColor  = resources.getColor(R.color.color_text_h2)
        val disableColor = resources.getColor(R.color.gray_cdd4d8)

        binding.deviceQuantity.setTextColor(
            if (open) enableColor else disableColor
        )
    }


    /**
     * The active icon shows only when enable and open both hold.
     */
    private fun refreshModeAppointment(enable: Boolean = Random.nextBoolean(), open: Boolean = false) {
        binding.deviceModeAppointment.setImageResource(
            if (enable && open) R.drawable.appointment_nor else R.drawable.appointment_dis
        )
    }


    /**
     * The icon is active only when locked and open. It is hidden for cycle-compatible devices, and
     * the isCycle default of true means initView's call also hides it.
     */
    private fun refreshModeChildLock(enable: Boolean, open: Boolean = false, isCycle: Boolean = true) {
        binding.deviceModeChildLock.apply {
            setImageResource(
                if (enable && open) R.drawable.child_lock_nor else R.drawable.child_lock_dis
            )
            isVisible = isCycle.not()
        }
    }

    private fun refreshModeHeating(enable: Boolean, open: Boolean = false) {

        binding.deviceModeChildHeat.setImageResource(
            if (enable && open) R.drawable.heating_nor else R.drawable.heating_dis
        )
    }

    /**
     * Non-cycle devices hide the pump button. Cycle devices show the loop state and enable the
     * button only while open.
     */
    private fun refreshActionCirculation(enable: Boolean, open: Boolean = false, feature: Boolean) {
        if (CurrentDeviceManager.requestDevice().isCycleCompat().not()) {
            binding.deviceActionClock.isVisible = false
        } else {
            binding.deviceActionCirculationIcon.setImageResource(
                if (enable && open) R.drawable.mode_loop_sel else R.drawable.mode_loop_dis
            )
            binding.deviceActionClock.isEnabled = open
        }
    }

    /**
     * 只对 code 12生效
     * */
    private fun refreshForCode12(feature : Boolean) {
        if (feature) {
            binding.deviceActionClock.isVisible = true
            binding.deviceActionZenya.isVisible = true
        } else {
            binding.deviceActionClock.isVisible = false
            binding.deviceActionZenya.isVisible = false
        }
    }

    /**
     * The button is enabled only while open, and the icon shows as selected only when the mode is
     * also on. Zenya and appointment follow the same rule.
     */
    private fun refreshActionEnergy(enable: Boolean, open: Boolean = false) {

        binding.deviceActionEnergyIcon.setImageResource(
            if (enable && open) R.drawable.mode_energy_conservation_sel else R.drawable.mode_energy_conservation_dis
        )
        binding.deviceActionEnergy.isEnabled = open
    }

    private fun refreshActionZenYa(enable: Boolean, open: Boolean = false, feature : Boolean = true) {
        binding.deviceActionZenyaIcon.setImageResource(
            if (enable && open) R.drawable.mode_pressurize_sel else R.drawable.mode_pressurize_dis
        )
        binding.deviceActionZenya.isEnabled = open
    }

    private fun refreshActionAppoint(enable: Boolean = Random.nextBoolean(), open: Boolean = false) {

        binding.deviceActionAppointmentIcon.setImageResource(
            if (enable && open) R.drawable.mode_appointment_sel else R.drawable.mode_appointment_dis
        )
        binding.deviceActionAppointment.isEnabled = open
    }

    /**
     * Sets the power button and temperature controls from switch and status. The when block
     * redraws the same three views after the first block, so its result is what shows. Only switch
     * off with status on gets bg_device_on, power_on and red text; every other case gets the off
     * background and shutdown icon. Alpha is 1 when status is true and 0.8 otherwise.
     */
    private fun refreshOnOff(switch: Boolean, status: Boolean) {

        fun exAlpha(views: Array<View>, isOn: Boolean) {
            for (view in views) {
                view.alpha = if (isOn) 1f else 0.8f
            }
        }

        val enable = switch && status

        binding.deviceShutOffBack.setBackgroundResource(
            if (enable) R.drawable.bg_device_on else R.drawable.bg_device_off
        )
        binding.deviceOnOffIcon.setImageResource(if (enable) R.drawable.power_shutdown else R.drawable.power_on)
        // The label follows switch alone: device_op_on while off and device_op_off while on,
        // whatever the status.
        binding.deviceOnOffName.text = getString(
            if (switch.not()) R.string.device_op_on else R.string.device_op_off
        )

        binding.deviceOnOffName.setTextColor(
            resources.getColor(
                if (enable.not()) R.color.color_red_app_80 else R.color.color_text_h1
            )
        )


        // Plus, minus and the arc react only when switch and status both hold.
        binding.deviceMinus.isEnabled = enable
        binding.devicePlus.isEnabled = enable
        binding.deviceArc.canDrag = enable
        if (enable) {
            binding.devicePlus.setImageResource(R.drawable.button_plus_nor)
            binding.deviceMinus.setImageResource(R.drawable.button_minus_nor)
        } else {
            binding.devicePlus.setImageResource(R.drawable.button_plus_dis)
            binding.deviceMinus.setImageResource(R.drawable.button_minus_dis)
        }
        val views = arrayOf<View>(
            binding.deviceShutOffBack,
            binding.deviceOnOffIcon,
            binding.deviceOnOffName,)
        when{
            status && switch ->{
                binding.deviceShutOffBack.setBackgroundResource(R.drawable.bg_device_off)
                binding.deviceOnOffIcon.setImageResource(R.drawable.power_shutdown)
                binding.deviceOnOffName.setTextColor(resources.getColor(R.color.color_text_h1))
                exAlpha(views, true)
            }
            status.not() && switch ->{
                binding.deviceShutOffBack.setBackgroundResource(R.drawable.bg_device_off)
                binding.deviceOnOffIcon.setImageResource(R.drawable.power_shutdown)
                binding.deviceOnOffName.setTextColor(resources.getColor(R.color.color_text_h1))
                exAlpha(views, false)
            }
            status && switch.not() ->{
                binding.deviceShutOffBack.setBackgroundResource(R.drawable.bg_device_on)
                binding.deviceOnOffIcon.setImageResource(R.drawable.power_on)
                binding.deviceOnOffName.setTextColor(resources.getColor(R.color.color_red_app_80))
                exAlpha(views, true)
            }
            else -> {
                binding.deviceShutOffBack.setBackgroundResource(R.drawable.bg_device_off)
                binding.deviceOnOffIcon.setImageResource(R.drawable.power_shutdown)
                binding.deviceOnOffName.setTextColor(resources.getColor(R.color.color_text_h1))
                exAlpha(views, false)
            }
        }
    }

    /**
     * The signal icon uses rssi only when online and open; otherwise it shows the 0 icon. open
     * already includes status.
     */
    private fun refreshOnline(enable : Boolean, rssi: Int, open: Boolean = false) {
        binding.deviceWifi.setImageResource(refreshRssi(if (enable && open) rssi else 0))
    }

    /**
     * A negative code from handleError means no fault, and the tip is hidden; zero or more shows
     * the code. The dialog opens only when canAlert allows it for this mac, type, code and time
     * and the device is online. UserHolder.addOrUpdate records the alert before the dialog opens.
     */
    private fun refreshTipsByCode(mac: String, detail: DeviceDetail, enable: Boolean = false) {


        val errorCode = detail.handleError()
        val errorTips = if (errorCode < 0) "" else "故障代码$errorCode"

        refreshTips(errorTips)

        LogUtil.e("refreshTipsByCode: error = $errorTips", "xxxxxxxxxxx")
        val errorInfo = AlertErrorInfo(mac, detail.handleErrorType(), errorCode, System.currentTimeMillis())
        if (errorInfo.canAlert() && detail.status) {
            UserHolder.addOrUpdate(errorInfo)
            alertError(errorTips)
        }
    }

    /**
     * Empty text makes the tip INVISIBLE, so it keeps its space in the layout, unlike refreshOta's
     * GONE.
     */
    private fun refreshTips(error: String) {
        if (error.isEmpty()) {
            binding.contentTips.visibility = View.INVISIBLE
            binding.deviceTips.text = error
        } else {
            binding.contentTips.isVisible = true
            binding.deviceTips.text = error
        }
    }

    /**
     * Registered in a field initializer, so registration happens before the activity is started,
     * as the Activity Result API requires. If permission is granted,
     * ErrorInfoActivity.callRightNow is called with the fixed number; if denied, a toast points to
     * the app's permission settings.
     */
    private val callRequestPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        if (it) {
            ErrorInfoActivity.callRightNow(this, "4000000000")
        } else {
            toast("请到应用权限打开拨打电话权限")
        }
    }

    private var errorDialog : AlertDialog? = null

    /**
     * Dismisses any earlier error dialog first, so only one is kept. The dialog's action requests
     * CALL_PHONE through callRequestPermission.
     */
    private fun alertError(error : String) {

        errorDialog?.dismiss()
        errorDialog = null
        errorDialog = dialogError(this, error) {

            preCallPhone()

        }
    }
    private fun preCallPhone() {

        callRequestPermission.launch(Manifest.permission.CALL_PHONE)
    }
    private var offLineDialog : AlertDialog? = null
    private var alertOffLineTime  : Long = 0
    /**
     * Two guards: a call within 2000 ms of the previous one returns, and an existing dialog blocks
     * a new one. The time is updated even when a dialog exists. Example: calls at 0 ms and 1500 ms
     * mean the second returns at once. One dialog action clears the field so a later offline state
     * can show again; the other finishes the screen.
     */
    private fun alertOffline() {

        if (System.currentTimeMillis() - alertOffLineTime < 2000L) {
            return
        }
        alertOffLineTime = System.currentTimeMillis()
        if (offLineDialog != null) {
            return
        }

        offLineDialog?.dismiss()
        offLineDialog = null
        offLineDialog = dialogOffLine(
            this, {

                offLineDialog?.dismiss()
                offLineDialog = null
            }
        ) {
            finish()
        }.apply {
            show()
        }
    }

    /**
     * Dropping the offline dialog on stop lets the next offline draw after returning show a fresh
     * one.
     */
    override fun onStop() {
        super.onStop()
        offLineDialog?.dismiss()
        offLineDialog = null
    }

    /**
     * Clears both dialogs and detaches the refresh loader, whose anonymous object holds this
     * activity in order to call loadData.
     */
    override fun onDestroy() {
        super.onDestroy()
        errorDialog?.dismiss()
        errorDialog = null
        offLineDialog?.dismiss()
        offLineDialog = null
        mSmartSwipeRefresh?.setDataLoader(null)
        mSmartSwipeRefresh = null
    }

    private var mSmartSwipeRefresh : SmartSwipeRefresh? = null

    // Click flows of this screen (DevicePanelActivity has top-level ones of the same names).
    class AppointmentClickFlow(
        private val upstream: Flow<Unit>,
        private val view: View,
        private val activity: DevicePanelProduct02Activity
    ) : Flow<Unit> {

        /**
         * Wraps each upstream click in AppointmentClickCollector. The flow is cold, so nothing
         * happens until launchIn in initView collects it.
         */
        override suspend fun collect(collector: FlowCollector<Unit>) {
            upstream.collect(AppointmentClickCollector<Unit>(collector, view, activity))
        }
    }
    class AppointmentClickCollector<T>(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: DevicePanelProduct02Activity
    ) : FlowCollector<Unit> {

        /**
         * Non-cycle devices get a toast. Others open AppointmentActivity unless checkBeforeSet
         * blocks. Unit goes downstream in every case.
         */
        override suspend fun emit(value: Unit) {
            val realView = view as ConstraintLayout
            if (!CurrentDeviceManager.requestDevice().isCycleCompat()) {
                activity.toast("该产品不支持预约功能")
            } else if (!DevicePanelProduct02Activity.checkBeforeSet()) {
                AppointmentActivity.jump(activity)
            }
            downstream.emit(Unit)
        }
    }
    class SwitchClickFlow(
        private val upstream: Flow<Unit>,
        private val view: View,
        private val activity: DevicePanelProduct02Activity
    ) : Flow<Unit> {

        /**
         * Wraps each upstream click in SwitchClickCollector; collection starts with launchIn in
         * initView.
         */
        override suspend fun collect(collector: FlowCollector<Unit>) {
            upstream.collect(SwitchClickCollector<Unit>(collector, view, activity))
        }
    }
    class SwitchClickCollector<T>(
        private val downstream: FlowCollector<Unit>,
        private val view: View,
        private val activity: DevicePanelProduct02Activity
    ) : FlowCollector<Unit> {

        /**
         * Sends ChangedSwitch with the opposite of the cached switch, so cached true sends false.
         * Without a cached detail nothing is sent. checkBeforeSet is not called here, so power can
         * be toggled while the device is off or faulted.
         */
        override suspend fun emit(value: Unit) {
            val realView = view as ConstraintLayout
            CurrentDeviceManager.requestDevice().detail?.apply {
                activity.viewModel.sendIntent(DevicePanel02ViewModel.Intent.ChangedSwitch(!switch))
            }
            downstream.emit(Unit)
        }
    }
}
