/*
 * Drives a control panel for one device, showing power, temperature, modes, signal and fault
 * codes, and turns taps, long presses and arc drags into view-model intents. The device is shared
 * through CurrentDeviceManager: jump stores it before starting the screen, and every resume and
 * refresh reads it back and sends LoadDevice to DevicePanelViewModel. The cached detail is drawn
 * at once. Later updates arrive on currentDeviceDetailFlow, and a successful property change
 * triggers another load. Temperatures are kept between TEMP_MIN and TEMP_MAX, and the arc holds
 * the offset from TEMP_MIN.
 */
package com.pelralia.ns.ui.device

import android.Manifest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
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
import com.pelralia.ns.base.extLaunchWhenResumed
import com.pelralia.ns.base.viewbinding.viewBindingActivity
import com.pelralia.ns.data.model.AlertErrorInfo
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.DeviceDetail
import com.pelralia.ns.data.model.canAlert
import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.data.model.isEmpty
import com.pelralia.ns.data.model.getAppointment
import com.pelralia.ns.data.model.handleError
import com.pelralia.ns.data.model.handleErrorType
import com.pelralia.ns.databinding.ActivityDevicePanelBinding
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.ui.device.vm.DevicePanelViewModel
import com.pelralia.ns.wediget.dialogError
import com.pelralia.ns.wediget.dialogOffLine
import com.pelralia.ns.wediget.longTouch
import com.pelralia.ns.wediget.singleOrLongClick
import kotlin.random.Random
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Deprecated("移除baidu")
class DevicePanelActivity(resId: Int = R.layout.activity_device_panel) : BaseActivity(resId) {


    /**
     * Holds navigation and the permission check, which the activity's click handlers and
     * TempLongPressFlow both use.
     */
    companion object {
        private fun logger(msg: String) {
            LogUtil.i(msg, "DevicePanel")
        }

        /**
         * Extras key for the bundled device; loadData reads the device from CurrentDeviceManager,
         * not from this extra.
         */
        private const val DEVICE = "DEVICE"

        /**
         * Passes message = true, so the intent carries exactly CLEAR_TOP | NEW_TASK.
         */
        fun jumpFromMessage(context: Context, device: Device) {
            jump(context, device, true)
        }

        fun jump(context: Context, device: Device, message: Boolean = false) {
            // The device must be stored before startActivity, because the new panel's onResume →
            // loadData reads it from CurrentDeviceManager.
            CurrentDeviceManager.clear("jump")
            CurrentDeviceManager.setCurrentDevice(device)
            LogUtil.e("ccccccc", "jump前 " + device.from)
            val bundle = bundleOf(DEVICE to device)
            // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so only the else
            // branch adds it unconditionally.
            if (context is Activity) {
                Intent(context, DevicePanelActivity::class.java).run {
                    bundle?.let { putExtras(it) }
                    if (message) {
                        // setFlags replaces all earlier flags rather than adding to them; in the
                        // else branch this still keeps NEW_TASK because it is part of the new
                        // value.
                        setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                    }
                    context.startActivity(this)
                }
            } else {
                Intent(context, DevicePanelActivity::class.java).run {
                    bundle?.let { putExtras(it) }
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (message) {
                        setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                    }
                    context.startActivity(this)
                }
            }
        }

        /**
         * Returns true when a setting change must be blocked, after showing a toast; returns false
         * to let it proceed. A device that is switched off is always blocked. With child lock on,
         * it is blocked unless requestDevice().isCycleCompat() is true. If detail is null, nothing
         * is checked and the result is false.
         */
        fun checkBeforeSet(): Boolean {
            CurrentDeviceManager.requestDevice().run {
                detail?.apply {
                    if (!switch) {
                        ToastUtil.toast("设备已关机，暂无法操作")
                        // Non-local return out of run/apply ends checkBeforeSet itself.
                        return true
                    }
                    val childLock = this.childLock

                    if (!CurrentDeviceManager.requestDevice().isCycleCompat() && childLock) {
                        ToastUtil.toast("童锁已开启，设置失败")
                        return true
                    }
                }
            }

            return false
        }

        /**
         * Single-tap plus jumps to this value from anywhere in TEMP_MIN..TEMP_POINT-1.
         */
        private const val TEMP_POINT = 35
        /**
         * Arc progress is temperature minus this value, so with TEMP_MAX the arc spans 0..16.
         */
        private const val TEMP_MIN = 32
        private const val TEMP_MAX = 48

    }

    private val binding: ActivityDevicePanelBinding by viewBindingActivity()

    internal val viewModel by viewModels<DevicePanelViewModel>()

    /**
     * When permission is granted, it calls the fixed number through ErrorInfoActivity; when it is
     * denied, it only shows a toast.
     */
    private val callRequestPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                ErrorInfoActivity.callRightNow(this, "4000000000")
            } else {
                toast("请到应用权限打开拨打电话权限")
            }
        }


    /**
     * Collectors are attached before the views are wired and the placeholders are drawn.
     */
    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
    }


    /**
     * Reloading on every resume keeps the panel current after returning from screens such as
     * DeviceMoreActivity.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Sends LoadDevice and immediately draws the cached detail with first = true, so this cached
     * draw never raises the offline dialog.
     */
    private fun loadData() {
        CurrentDeviceManager.requestDevice().let {
            LogUtil.e("ccccccc", "jump后 " + it.from)
            viewModel.sendIntent(DevicePanelViewModel.Intent.LoadDevice(it))
            it.detail?.run {
                refreshDeviceDetail(this, it.mac, true)
            }
        }
    }

    private fun initViewModel() {
        // The debounce argument is evaluated once, when this chain is built. On that first call
        // tryGetDebounce returns 50 and clears _loadFirst.
        viewModel.currentDeviceDetailFlow
            .flowWithLifecycle(lifecycle)
            .debounce(tryGetDebounce())
            .onEach {
                // Empty details are skipped so the title is not overwritten with a blank name.
                if (it.isEmpty().not()) {
                    refreshDeviceName(it.getDisplayName())
                }
            }
            .launchIn(lifecycleScope)

        // Redraws all controls with first = false, so a device that is offline here can raise the
        // offline dialog.
        viewModel.currentDeviceDetailFlow.extLaunchWhenResumed(this) { device ->
            device.detail?.let { refreshDeviceDetail(it, device.mac) }
        }

        // On success the device is reloaded to show its confirmed state; completion, success or
        // failure, stops the swipe-refresh spinner.
        viewModel.setPropertyFlow.consumeWhenResumed(this) {
            onSuccess { loadData() }
            onStart { }
            onFail { toast(it.toString()) }
            onCompleted {
                onLoadComplete()
            }
        }



        // There is no success handler; loaded data reaches the screen through
        // currentDeviceDetailFlow.
        viewModel.loadDetailFlow.consumeWhenResumed(this) {
            onStart { }
            onCompleted {
                onLoadComplete()
            }
            onFail { toast(it.toString()) }
        }
    }

    private var firstCheckOffline = false

    /**
     * Time in milliseconds of the last offline alert attempt, used by alertOffline to allow at
     * most one attempt per 2000 ms.
     */
    private var alertOffLineTime = 0L

    /**
     * status is true only when the device is both switched on and online, and it serves as the
     * "open" flag for most controls. Power and heating use switch alone. Example: switch = true
     * and status = false gives open = false, so icons are greyed, the wifi icon shows level 0, and
     * the offline dialog may show.
     */
    internal fun refreshDeviceDetail(detail: DeviceDetail, mac: String, first: Boolean = false) {
        logger("detail :$detail")
        val status = detail.switch && detail.status
        refreshOnOff(detail.switch)
        refreshModeChildLock(detail.childLock, status)
        refreshActionEnergy(detail.eco, status)
        // Runs after refreshOnOff, so its canDrag = open overrides the canDrag = switch set there.
        refreshTemp(detail.temperature, status)
        refreshOnline(detail.status, detail.rssi, status)
        refreshQuantity(detail.volume, status)
        refreshModeHeating(detail.flame, detail.switch)
        refreshActionAppoint(detail.getAppointment(), status)
        refreshActionCirculation(detail.cycle, status)
        refreshTipsByCode(mac, detail, status)
        // Alerts only for a device that is offline, and never for the cached draw from loadData.
        if (detail.status.not() && first.not()) alertOffline()
    }

    /**
     * Returns 50 on its first call and 1000 on every later call, flipping _loadFirst as a side
     * effect.
     */
    private fun tryGetDebounce(): Long {
        return if (_loadFirst) {
            _loadFirst = false
            50L
        } else {
            1000L
        }
    }

    private var _loadFirst = true

    /**
     * Passes rssi 0 unless the device is online and open; refreshRssi maps 0 to the base wifi
     * icon.
     */
    private fun refreshOnline(enable: Boolean, rssi: Int, open: Boolean = false) {
        binding.deviceWifi.setImageResource(refreshRssi(if (enable && open) rssi else 0))
    }

    /**
     * Handles a single tap, stepping from the cached detail temperature rather than the displayed
     * text. It is blocked with a toast at TEMP_MAX going up or TEMP_MIN going down. Examples: plus
     * from 33 gives 35, plus from 40 gives 41, minus from 35 gives 34. Nothing is sent when detail
     * is null.
     */
    private fun beforeChangedTemp(plus: Boolean) {
        CurrentDeviceManager.requestDevice().detail?.run {
            val temp = temperature
            if (plus && temp >= TEMP_MAX) {//升温上限
                toast("超出APP设置上限，请在设备上进⾏操作")
                return
            }
            if (!plus && temp <= TEMP_MIN) {//降温下限
                toast("超出APP设置下限，请在设备上进⾏操作")
                return
            }
            val destTemp = if (plus) {
                if (temp in TEMP_MIN until TEMP_POINT) {
                    TEMP_POINT
                } else {
                    temp.plus(1)
                }
            } else {
                temp.minus(1)
            }
            // The clamp keeps the request in TEMP_MIN..TEMP_MAX even if the cached temperature was
            // outside it.
            viewModel.sendIntent(
                DevicePanelViewModel.Intent.ChangedTemperature(
                    destTemp.coerceAtLeast(TEMP_MIN)
                        .coerceAtMost(TEMP_MAX)
                )
            )
        }

    }

    private fun refreshDeviceName(value: String) {
        findViewById<TextView>(R.id.tv_title).text = value
    }

    /**
     * The arc uses the clamped offset, while the text shows the raw value. Examples: 40 gives
     * progress 8; 0 gives progress 0 with the text "0".
     */
    private fun refreshTemp(temp: Int, open: Boolean = false) {
        binding.deviceArc.setProgress(
            (temp.coerceAtLeast(TEMP_MIN)
                .coerceAtMost(TEMP_MAX) - TEMP_MIN).toFloat()
        )
        binding.deviceArc.setProgressColor(
            resources.getColor(
                if (open) R.color.color_red_app_80 else R.color.gray_afbcc3
            )
        )
        val colorNormal = resources.getColor(R.color.color_text_h1)
        val colorDis = resources.getColor(R.color.gray_cdd4d8)
        binding.deviceTemp.setTextColor(
            if (open) colorNormal else colorDis
        )
        binding.deviceTempUnit.setTextColor(
            if (open) colorNormal else colorDis
        )
        binding.deviceTemp.text = temp.toString()
        binding.deviceArc.canDrag = open

    }


    /**
     * With the defaults the arc max is 16, matching the TEMP_MIN offset used for progress. Only
     * the max label changes colour here.
     */
    private fun refreshTempRange(max: Int = TEMP_MAX, min: Int = TEMP_MIN, open: Boolean = false) {
        val tempUnit = getString(R.string.temp_unit)
        binding.deviceTempMax.text = "${max}${tempUnit}"
        binding.deviceTempMin.text = "${min}${tempUnit}"
        binding.deviceArc.apply {
            setMax((max - min).toFloat())
        }
        val colorNormal = resources.getColor(R.color.color_text_h3)
        val colorDis = resources.getColor(R.color.gray_bbbbbb)

        binding.deviceTempMax.setTextColor(
            if (open) colorNormal else colorDis
        )

    }


    private fun refreshQuantity(quantity: Int, open: Boolean = false) {
        // The value is passed as a Float, so the string resource must use a floating-point format
        // specifier; an integer specifier would make String.format throw.
        binding.deviceQuantity.text =
            String.format(getString(R.string.device_current_quantity), 1f * quantity)
        val colorNormal = resources.getColor(R.color.color_text_h2)
        val colorDis = resources.getColor(R.color.gray_cdd4d8)

        binding.deviceQuantity.setTextColor(
            if (open) colorNormal else colorDis
        )
    }

    /**
     * The random default applies only when enable is omitted; every call in this class passes it
     * explicitly.
     */
    private fun refreshModeAppointment(enable: Boolean = Random.nextBoolean(), open: Boolean = false) {
        binding.deviceModeAppointment.setImageResource(
            if (enable && open) {
                R.drawable.appointment_nor
            } else {
                R.drawable.appointment_dis
            }
        )

    }

    private fun refreshModeChildLock(enable: Boolean = Random.nextBoolean(), open: Boolean = false) {
        binding.deviceModeChildLock.setImageResource(
            if (enable && open) {
                R.drawable.child_lock_nor
            } else {
                R.drawable.child_lock_dis
            }
        )
    }

    private fun refreshModeHeating(enable: Boolean = Random.nextBoolean(), open: Boolean = false) {
        binding.deviceModeChildHeat.setImageResource(
            if (enable && open) {
                R.drawable.heating_nor
            } else {
                R.drawable.heating_dis
            }
        )
    }

    /**
     * Also enables deviceActionClock, the button whose click toggles cycle, only while the device
     * is open.
     */
    private fun refreshActionCirculation(enable: Boolean, open: Boolean = false) {
        binding.deviceActionCirculationIcon.setImageResource(
            if (enable && open) {
                R.drawable.mode_loop_sel
            } else {
                R.drawable.mode_loop_dis
            }
        )
        binding.deviceActionClock.isEnabled = open
    }

    private fun refreshActionEnergy(enable: Boolean, open: Boolean = false) {
        binding.deviceActionEnergyIcon.setImageResource(
            if (enable && open) {
                R.drawable.mode_energy_conservation_sel
            } else {
                R.drawable.mode_energy_conservation_dis
            }
        )
        binding.deviceActionEnergy.isEnabled = open
    }

    private fun refreshActionAppoint(enable: Boolean = Random.nextBoolean(), open: Boolean = false) {
        binding.deviceActionAppointmentIcon.setImageResource(
            if (enable && open) {
                R.drawable.mode_appointment_sel
            } else {
                R.drawable.mode_appointment_dis
            }
        )
        binding.deviceActionAppointment.isEnabled = open
    }

    /**
     * enable means the device is powered. The button then shows the switch-off look, and the
     * plus/minus buttons and arc dragging are enabled.
     */
    private fun refreshOnOff(enable: Boolean = Random.nextBoolean()) {
        binding.deviceShutOffBack.setBackgroundResource(
            if (enable) R.drawable.bg_device_off else R.drawable.bg_device_on
        )
        binding.deviceOnOffIcon.setImageResource(
            if (enable) R.drawable.power_shutdown else R.drawable.power_on
        )
        binding.deviceOnOffName.text =
            getString(if (enable) R.string.device_op_off else R.string.device_op_on)
        binding.deviceOnOffName.setTextColor(
            resources.getColor(
                if (enable) R.color.color_text_h1 else R.color.color_red_app_80
            )
        )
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
    }

    /**
     * A negative handleError code means no fault, which yields empty text and hidden tips. A fault
     * is recorded with UserHolder and shown in a dialog only when canAlert allows it and the
     * device is online.
     */
    private fun refreshTipsByCode(mac: String, device: DeviceDetail, open: Boolean = false) {
        val code = device.handleError()
        val text = if (code < 0) "" else "故障代码$code"
        refreshTips(text)
        val error = AlertErrorInfo(
            mac, device.handleErrorType(), code, System.currentTimeMillis()
        )
        if (error.canAlert() && device.status) {
            UserHolder.addOrUpdate(error)
            alertError(text)
        }
    }


    private fun preCallPhone() {
        callRequestPermission.launch(Manifest.permission.CALL_PHONE)
    }

    private fun refreshTips(msg: String) {
        if (msg.isEmpty()) {
            // INVISIBLE keeps the tips area's layout space, so the panel does not shift when a
            // fault appears.
            binding.contentTips.visibility = View.INVISIBLE
            binding.deviceTips.text = msg
        } else {
            binding.contentTips.visibility = View.VISIBLE
            binding.deviceTips.text = msg
        }
    }

    private var errorDialog: AlertDialog? = null

    /**
     * Dismisses any previous error dialog so at most one is held. The dialog's action starts the
     * CALL_PHONE permission request, which leads to the call.
     */
    private fun alertError(error: String) {
        errorDialog?.dismiss()
        errorDialog = null
        errorDialog = dialogError(this, error) {
            preCallPhone()
        }
    }

    /**
     * Ends the swipe-refresh state; it is called from both view-model completion handlers.
     */
    internal fun onLoadComplete() {
        mSmartSwipeRefresh?.finished(true)
    }

    /**
     * Sends an absolute target rather than a step, clamped to the allowed range. For example, 50
     * is sent as 48. It is used by long-press release, the end of an arc drag and
     * TempLongPressFlow.
     */
    internal fun beforeChangedTempLongPressed(dest: Int) {
        viewModel.sendIntent(
            DevicePanelViewModel.Intent.ChangedTemperature(
                dest
                    .coerceAtLeast(TEMP_MIN)
                    .coerceAtMost(TEMP_MAX)
            )
        )

    }

    private var offLineDialog: AlertDialog? = null
    /**
     * Attempts within 2000 ms of the previous one are ignored, and the timestamp is updated before
     * the existing-dialog check. The left action clears the field so a later alert can show again;
     * the other action closes the screen.
     */
    private fun alertOffline() {
        if (System.currentTimeMillis() - alertOffLineTime < 2000) return
        alertOffLineTime = System.currentTimeMillis()
        if (offLineDialog != null) return
        offLineDialog?.dismiss()
        offLineDialog = null
        offLineDialog = dialogOffLine(this, leftAction = {
            offLineDialog?.dismiss()
            offLineDialog = null
        }) {
            finish()
        }
        offLineDialog?.show()
    }

    /**
     * Dropping the dialog on stop lets the next render after resume show it again.
     */
    override fun onStop() {
        super.onStop()
        offLineDialog?.dismiss()
        offLineDialog = null
    }


    /**
     * Dialogs are dismissed, and the loader, an anonymous object holding this activity, is
     * detached from SmartSwipeRefresh.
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


    private var mSmartSwipeRefresh: SmartSwipeRefresh? = null
    private fun initView() {

        // Pulling to refresh reruns loadData; load-more is disabled, so its callback is left
        // empty.
        mSmartSwipeRefresh = SmartSwipeRefresh.drawerMode(binding.content, false).apply {
            setDataLoader(object : SmartSwipeRefresh.SmartSwipeRefreshDataLoader {
                override fun onRefresh(ssr: SmartSwipeRefresh) {
                    loadData()
                }

                override fun onLoadMore(ssr: SmartSwipeRefresh) {

                }
            })
            disableLoadMore()
        }

        findViewById<View>(R.id.iv_title_back).setOnClickListener { finish() }

        findViewById<View>(R.id.iv_right).setOnClickListener { DeviceMoreActivity.jump(this) }

        /**
         * 减号
         */
        binding.deviceMinus.singleOrLongClick(lifecycleScope) { long ->
            if (long) {
                // On long-press release, sends the value that longTouch has been stepping in the
                // text, not a value from the cached detail.
                beforeChangedTempLongPressed(binding.deviceTemp.text.toString().toInt())
            } else {
                beforeChangedTemp(false)
            }
        }

        // Each invocation only lowers the displayed text by one, clamped, and sends nothing. For
        // example, "0" from the initial draw becomes 32, and 40 after three steps becomes 37.
        binding.deviceMinus.longTouch(lifecycleScope) {
            val temp = binding.deviceTemp.text.toString().toInt() - 1
            binding.deviceTemp.text = temp.coerceAtLeast(TEMP_MIN).coerceAtMost(TEMP_MAX).toString()
        }
        /**
         * 加号
         */
        binding.devicePlus.singleOrLongClick(lifecycleScope) { long ->
            if (long) {
                beforeChangedTempLongPressed(binding.deviceTemp.text.toString().toInt())
            } else {
                beforeChangedTemp(true)
            }
        }

        // Mirror of the minus handler: it raises the text by one per invocation, clamped to
        // TEMP_MAX.
        binding.devicePlus.longTouch(lifecycleScope) {
            val temp = binding.deviceTemp.text.toString().toInt() + 1
            binding.deviceTemp.text = temp.coerceAtLeast(TEMP_MIN).coerceAtMost(TEMP_MAX).toString()
        }

        // Reopens the error dialog with whatever fault text is currently shown.
        binding.contentTips.clicks(lifecycleScope) {
            alertError(binding.deviceTips.text.toString())
        }

        // Toggles cycle against the cached detail value after the power and child-lock check.
        binding.deviceActionClock.clicks(lifecycleScope) {
            if (checkBeforeSet()) return@clicks
            val detail = CurrentDeviceManager.requestDevice().detail ?: return@clicks
            viewModel.sendIntent(DevicePanelViewModel.Intent.ChangedCycle(!detail.cycle))
        }

        binding.deviceActionEnergy.clicks(lifecycleScope) {
            if (checkBeforeSet()) return@clicks
            val detail = CurrentDeviceManager.requestDevice().detail ?: return@clicks
            viewModel.sendIntent(DevicePanelViewModel.Intent.ChangedEco(!detail.eco))
        }

        binding.deviceActionAppointment.clicks(lifecycleScope) {
            if (checkBeforeSet()) return@clicks
            val detail = CurrentDeviceManager.requestDevice().detail ?: return@clicks
            viewModel.sendIntent(DevicePanelViewModel.Intent.ChangedAppointment(!detail.getAppointment()))
        }

        // Not gated by checkBeforeSet, so the device can still be switched on while it is off.
        binding.deviceShutOffBack.clicks(lifecycleScope) {
            val detail = CurrentDeviceManager.requestDevice().detail ?: return@clicks
            viewModel.sendIntent(DevicePanelViewModel.Intent.ChangedSwitch(!detail.switch))
        }



        // The float progress is truncated after adding TEMP_MIN and then clamped. For example, 8.7
        // gives 40. Only the text changes while dragging.
        binding.deviceArc.onProgressChanged = {
            val temp = (TEMP_MIN + it).toInt()
            val text = when {
                temp >= TEMP_MAX -> TEMP_MAX
                temp <= TEMP_MIN -> TEMP_MIN
                else -> temp
            }
            binding.deviceTemp.text = text.toString()
        }
        // Sends the temperature once, when the drag ends.
        binding.deviceArc.onActionEndListener = {
            beforeChangedTempLongPressed(binding.deviceTemp.text.toString().toInt())
        }

        // Draws placeholders before any data arrives; refreshTemp(0) shows the text 0 with the arc
        // at its start.
        refreshTempRange()
        refreshQuantity(0, false)
        refreshTemp(0)
        refreshModeAppointment(false)
        refreshModeChildLock(false)
        refreshModeHeating(false)
        refreshActionAppoint(false)
        refreshActionCirculation(false)
        refreshActionEnergy(false)
        refreshTips("")
        refreshRssi(0)
    }

    /**
     * Maps a 0..100 signal value to an icon. For example, 60 gives icon_wifi_3 and 80 gives
     * icon_wifi_4. Zero and values outside 1..100 give the base icon.
     */
    private fun refreshRssi(rssi: Int): Int {
        return when (rssi) {
            0 -> R.drawable.icon_wifi
            in 1..25 -> R.drawable.icon_wifi_1
            in 26..50 -> R.drawable.icon_wifi_2
            in 51..75 -> R.drawable.icon_wifi_3
            in 75..100 -> R.drawable.icon_wifi_4
            else -> R.drawable.icon_wifi
        }
    }

    // Long-press flow of this screen (a second TempLongPressFlow exists at top level).
    class TempLongPressFlow(private val upstream: Flow<Boolean>,
                            private val binding: ActivityDevicePanelBinding,
                            private val activity: DevicePanelActivity) : Flow<Unit> {

        /**
         * For each upstream Boolean, true reads the value from the arc (progress + TEMP_MIN) and
         * false steps the cached detail temperature. Examples: false at 32 gives 35, false at 40
         * gives 41, true with progress 8 sends 40, and false at 48 only shows a toast.
         */
        override suspend fun collect(collector: FlowCollector<Unit>) {
            upstream.collect {
                // return@handle leaves only this block, so Unit is still emitted downstream for
                // every upstream item, even a blocked one.
                run handle@{
                    if (DevicePanelActivity.checkBeforeSet()) return@handle
                    val current =
                        if (it) {
                            binding.deviceArc.progress.toInt() + TEMP_MIN
                        } else {
                            val device = CurrentDeviceManager.requestDevice()
                            val detail = device.detail ?: return@handle
                            detail.temperature
                        }
                    // The upper-limit toast applies only to the false case; a true value of
                    // TEMP_MAX reaches the branch that keeps it at TEMP_MAX.
                    if (!it && current >= TEMP_MAX) {
                        activity.toast("超出APP设置上限，请在设备上进⾏操作")
                        return@handle
                    }
                    // Values below 32 snap to 32, 32 steps up to 35, 48 stays at 48
                    val result = if (current in 0 until TEMP_MIN) {
                        TEMP_MIN
                    } else if (current == TEMP_MIN) {
                        TEMP_POINT
                    } else if (current == TEMP_MAX) {
                        TEMP_MAX
                    } else {
                        if (it) {
                            current
                        } else {
                            current + 1
                        }
                    }
                    // Negative values fall through to the last branch and are clamped to TEMP_MIN
                    // inside beforeChangedTempLongPressed.
                    activity.beforeChangedTempLongPressed(result)
                }
                collector.emit(Unit)
            }
        }
    }
}
