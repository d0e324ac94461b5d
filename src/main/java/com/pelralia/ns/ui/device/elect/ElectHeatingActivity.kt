/*
 * Shows the control screen for one electric heating device. It hosts a top and a bottom fragment,
 * turns title-bar, tips and power clicks into intents for ElectHeatingViewModel, and redraws the
 * title, power button, fault tips, update badge and connection label from the view model's flows.
 * jump puts the device into DeviceStore and then starts the activity. initialize starts collecting
 * the flows and, after a short delay, sends Init and LoadOta. The fault and offline dialogs are
 * kept in fields so that a new one replaces or skips the old one, and a fault dialog's action asks
 * for the phone permission before dialing.
 */
package com.pelralia.ns.ui.device.elect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.activity.viewModels
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.clicks
import com.pelralia.ns.data.model.AlertErrorInfo
import com.pelralia.ns.data.model.canAlert
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.ui.device.ErrorInfoActivity
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.elect.mvx.ElectContract
import com.pelralia.ns.ui.device.elect.mvx.ElectHeatingViewModel
import com.pelralia.ns.ui.device.elect.vo.ElectError
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.stove.StoveMoreActivity
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.wediget.dialogError
import com.pelralia.ns.wediget.dialogOffLine
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ElectHeatingActivity(resId: Int = R.layout.activity_device_elect_heating) : BaseActivity(resId) {

    /**
     * Every click handler sends intents here, and tryDevice reads the current device from its
     * deviceFlow.
     */
    internal val viewModel: ElectHeatingViewModel by viewModels()

    /**
     * Kept so that each new fault dismisses the previous dialog before showing its own, and so
     * that onDestroy can close whatever is still open.
     */
    private var errorDialog: AlertDialog? = null
    /**
     * Non-null while an offline dialog is referenced. alertOffline returns early while it is set,
     * and the title collector dismisses and clears it once the status leaves OffLine.
     */
    private var offLineDialog: AlertDialog? = null

    private val contractM1 = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

    }

    /**
     * preCallPhone launches this with CALL_PHONE. If the permission is denied, nothing happens.
     */
    private val callRequestPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        // The fault dialog's call button dials the hotline, as ErrorInfoActivity does.
        if (granted) ErrorInfoActivity.callRightNow(this, "400-000-0000")
    }

    /**
     * Registers the click handlers, attaches the two fragments and subscribes to the view model
     * before the first load, so the states that follow Init have collectors ready.
     */
    override fun initialize() {
        super.initialize()

        findViewById<View>(R.id.iv_title_back).clicks()
            .onEach {
                finish()
            }
            .launchIn(lifecycleScope)

        findViewById<View>(R.id.iv_right).clicks()
            .onEach {
                // Opens the more screen only when the stored device parses to a product with a
                // key. Any null along the chain makes the tap do nothing.
                DeviceStore.current.currentStoveDevice?.device?.let { it1 -> it1.parseProduct() }?.key?.let {
                    StoveMoreActivity.jump(this, it)
                }
            }
            .launchIn(lifecycleScope)

        findViewById<View>(R.id.content_tips).clicks()
            .onEach {
                // Only an active fault (ElectError.On) opens the fault detail screen with its
                // code. With Off, or before any error pair arrives, the tap is ignored. The
                // product key falls back to an empty string when no device is loaded.
                viewModel.errorFlow.value?.second?.let {
                    if (it != ElectError.Off) {
                        (it as ElectError.On).code
                    } else null
                }?.let {
                    ErrorInfoActivity.jump(this, it, tryDevice()?.device?.let { it1 -> it1.parseProduct() }?.key ?: "")
                }
            }
            .launchIn(lifecycleScope)


        findViewById<View>(R.id.device_shut_off).clicks()
            .onEach {
                // Toggles against the last reported switch state. Before any report arrives the
                // state counts as off, so the first tap requests SetSwitch(true).
                val open = viewModel.switchFlow.value?.second ?: false
                //  toggle
                viewModel.sendIntent(ElectContract.Intent.SetSwitch(!open))
            }
            .launchIn(lifecycleScope)

        // Uses replace with fixed tags, so a container holds only these fragments after the
        // commit.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.device_top, ElectDeviceTopFragment(),
                "_ElectDeviceTopFragment_"
            )
            .replace(
                R.id.device_bottom, ElectDeviceBottomFragment(),
                "_ElectDeviceBottomFragment_"
            )
            .commit()

        initViewModel()
        // The 100 ms delay lets initialize return and the first frame settle before loadData reads
        // the device and sends intents.
        lifecycleScope.launch {
            delay(100)
            loadData()
        }
    }

    /**
     * Each collector goes through flowWithLifecycle, so it is suspended while the screen is below
     * STARTED and picks up again on return.
     */
    private fun initViewModel() {
        with(viewModel) {
            titleFlow
                .flowWithLifecycle(lifecycle)
                .onEach {
                    // A null value means no title state has been reported yet, so nothing is
                    // redrawn.
                    it ?: return@onEach
                    refreshTitle(it.first, it.second)
                    // An offline status pops the throttled offline dialog. Any other status closes
                    // and forgets an open one.
                    if (it.first == UiStatus.OffLine) {
                        alertOffline()
                    } else {
                        offLineDialog?.dismiss()
                        offLineDialog = null
                    }
                }.launchIn(lifecycleScope)

            errorFlow
                .flowWithLifecycle(lifecycle)
                .onEach { pair ->
                    pair ?: return@onEach
                    val (status, error) = pair
                    when (error) {
                        is ElectError.Off -> {
                            errorDialog?.dismiss()
                        }

                        is ElectError.On -> {
                            // Builds a record from the device MAC (empty when no device is known),
                            // the fault code and the current time. canAlert(true) gates the
                            // dialog, and only a passing record is saved in UserHolder.
                            val alertErrorInfo = AlertErrorInfo(
                                deviceFlow.value?.device?.mac ?: "",
                                0,
                                error.code,
                                System.currentTimeMillis()
                            )
                            // No fault dialog is shown while the device is offline, even if
                            // canAlert allows it.
                            if (alertErrorInfo.canAlert(true) &&
                                status != UiStatus.OffLine
                            ) {
                                UserHolder.addOrUpdate(
                                    alertErrorInfo
                                )
                                alertError(error.errorMsg())
                            }
                        }
                    }
                    // The tips strip is refreshed for every error pair, whether or not a dialog
                    // appeared.
                    refreshTips(status, error)
                }
                .launchIn(lifecycleScope)

            // The pair is destructured as (count, status). The count drives the badge number on
            // the right icon.
            messageFlow
                .flowWithLifecycle(lifecycle)
                .onEach { (count, status) ->
                    refreshOTA(status, count)
                }
                .launchIn(lifecycleScope)

            switchFlow
                .flowWithLifecycle(lifecycle)
                .onEach { pair ->
                    pair ?: return@onEach
                    val (status, open) = pair
                    refreshPower(status, open)
                }
                .launchIn(lifecycleScope)

            suReFlow
                .flowWithLifecycle(lifecycle)
                .onEach {

                }
                .launchIn(lifecycleScope)


            // Of all the effects, only the two Fail cases produce a toast, and only Set.Complete
            // ends the loading indicator.
            effect.flowWithLifecycle(lifecycle)
                .onEach {
                    when (it) {
                        ElectContract.Effect.Load.Complete, is ElectContract.Effect.Load.Start, is ElectContract.Effect.Load.Success -> {
                        }

                        is ElectContract.Effect.Load.Fail -> {
                            toast(it.msg)
                        }

                        ElectContract.Effect.Set.Complete -> {
                            dismissLoading()
                        }

                        is ElectContract.Effect.Set.Fail -> {
                            toast(it.msg)
                        }

                        is ElectContract.Effect.Set.Start -> {
                        }

                        is ElectContract.Effect.Set.Success -> {

                        }

                        else -> {}
                    }
                }.launchIn(lifecycleScope)

            // Each boolean from onLineEvent switches the connection label between its connected
            // and not-connected text.
            onLineEvent
                .flowWithLifecycle(lifecycle)
                .onEach {
                    refreshMqtt(it)
                }.launchIn(lifecycleScope)
        }
    }

    private fun refreshMqtt(online: Boolean) {
        findViewById<TextView>(R.id.mqtt_status).let {
            if (online) {
                it.text = "已连接"
            } else {
                it.text = "未连接"
            }
        }
    }

    /**
     * Does nothing until the view model holds a device. Otherwise Init is sent first, then
     * LoadOta, in that order.
     */
    private fun loadData() {
        val device = tryDevice() ?: return
        viewModel.sendIntent(ElectContract.Intent.Init(device))
        viewModel.sendIntent(ElectContract.Intent.LoadOta)
    }

    /**
     * Returns null until the view model's deviceFlow has a device.
     */
    internal fun tryDevice(): StoveDevice? {
        return viewModel.deviceFlow.value
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }


    /**
     * Runs on every resume, including the first one, and asks for the update count again after 300
     * ms so the badge reflects the latest value.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            delay(300)
            viewModel.sendIntent(ElectContract.Intent.LoadOta)
        }
    }

    /**
     * Off hides the tips strip with INVISIBLE, so it keeps its layout space. On shows the strip
     * with the fault's message.
     */
    private fun refreshTips(status: UiStatus, error: ElectError) {
        val contentView = findViewById<View>(R.id.content_tips)
        val tips = findViewById<TextView>(R.id.device_tips)
        when (error) {
            is ElectError.Off -> {
                contentView.visibility = View.INVISIBLE
            }

            is ElectError.On -> {
                contentView.visibility = View.VISIBLE
                tips.text = error.errorMsg()
            }

            else -> {

            }
        }
    }

    /**
     * A count of zero or less hides the badge. A count of 3, for example, shows "3".
     */
    private fun refreshOTA(status: UiStatus, count: Int) {
        val dot = findViewById<TextView>(R.id.iv_right_dot)
        when {
            count <= 0 -> {
                dot.visibility = View.INVISIBLE
            }

            else -> {
                dot.text = count.toString()
                dot.visibility = View.VISIBLE
            }
        }
    }

    private var alertOffLineTime = 0L
    /**
     * Dismisses any earlier fault dialog before creating the new one, so only the latest is
     * referenced. Its action starts the call-permission request.
     */
    private fun alertError(string: String) {
        errorDialog?.dismiss()
        errorDialog = null
        errorDialog = dialogError(this, string) {
            preCallPhone()
        }
    }

    /**
     * Example: calls at 0 ms and 1500 ms, where the second returns on the time check. A call at
     * 2500 ms passes that check and updates the timestamp, but still returns while the first
     * dialog is held. The first callback clears the field so a later offline state can alert
     * again. The second callback closes the screen.
     */
    private fun alertOffline() {
        // show the offline alert at most once every 2 seconds
        if (System.currentTimeMillis() - alertOffLineTime < 2000) {
            return
        }
        alertOffLineTime = System.currentTimeMillis()
        if (offLineDialog != null) {
            return
        }
        offLineDialog = null
        offLineDialog = dialogOffLine(this, {
            offLineDialog?.dismiss()
            offLineDialog = null
        }) {
            finish()
        }
        offLineDialog?.show()
    }

    /**
     * Closes a still-open fault dialog along with the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        errorDialog?.dismiss()
        errorDialog = null
    }

    /**
     * The result is delivered to callRequestPermission, which dials only when the permission is
     * granted.
     */
    private fun preCallPhone() {
        callRequestPermission.launch("android.permission.CALL_PHONE")
    }

    /**
     * PowerOff shows the power-on icon and label so the button offers switching on. PowerOn and
     * OffLine both show the shutdown look, and OffLine dims it to half alpha. Any other status
     * leaves the views as they were.
     */
    private fun refreshPower(status: UiStatus, open: Boolean) {
        val onOffName = findViewById<TextView>(R.id.device_on_off_name)
        val onOffIcon = findViewById<ImageView>(R.id.device_on_off_icon)
        val onOffBack = findViewById<View>(R.id.device_shut_off_back)
        if (status == UiStatus.PowerOff) {
            onOffIcon.setImageResource(R.drawable.power_on)
            onOffBack.setBackgroundResource(R.drawable.bg_device_on)
            onOffName.text = "开机"
            onOffName.setTextColor(resources.getColor(R.color.color_red_app_80))
            onOffName.alpha = 1f
            onOffIcon.alpha = 1f
        } else if (status == UiStatus.OffLine) {
            onOffIcon.setImageResource(R.drawable.power_shutdown)
            onOffBack.setBackgroundResource(R.drawable.bg_device_off)
            onOffName.text = "关机"
            onOffName.setTextColor(resources.getColor(R.color.color_text_h1))
            onOffName.alpha = 0.5f
            onOffIcon.alpha = 0.5f
        } else if (status == UiStatus.PowerOn) {
            onOffIcon.setImageResource(R.drawable.power_shutdown)
            onOffBack.setBackgroundResource(R.drawable.bg_device_off)
            onOffName.text = "关机"
            onOffName.setTextColor(resources.getColor(R.color.color_text_h1))
            onOffName.alpha = 1f
            onOffIcon.alpha = 1f
        }
    }

    /**
     * Sets the title text, dims it by the DeviceStore connection check, and takes its color from
     * loadTextColor for the given status.
     */
    private fun refreshTitle(status: UiStatus, title: String) {
        findViewById<TextView>(R.id.tv_title).let {
            it.text = title
            // Dims the title when this screen's MQTT (DeviceStore's) is not connected; if the check
            // throws, the title stays fully opaque because the default is true.
            it.alpha = if (runCatching { DeviceStore.current.mqttManager.isConnected() }.getOrDefault(true)) {
                1f
            } else {
                0.5f
            }
            it.setTextColor(
                ElectDeviceTopFragment.run {
                    this@ElectHeatingActivity.loadTextColor(
                        status
                    )
                }
            )
        }
    }


    companion object {
        private const val TAG = "ElectHeatingActivity_"
        /**
         * Extra key whose Boolean value tells the screen it was opened from a message.
         */
        const val FROM_MESSAGE = "_from_message"
        /**
         * Stores the device in DeviceStore before starting the screen. From an Activity context no
         * flag is set unless fromMessage is true. Any other context always gets NEW_TASK, since
         * starting an activity outside an Activity requires it. With fromMessage, the flags become
         * exactly NEW_TASK with CLEAR_TOP, so an existing instance is brought to the top instead
         * of being stacked.
         */
        fun jump(context: Context, device: StoveDevice, fromMessage: Boolean = false) {
            DeviceStore.initElectDevice(device)
            val bundle = bundleOf(FROM_MESSAGE to fromMessage)
            if (context is Activity) {
                Intent(context, ElectHeatingActivity::class.java).apply {
                    bundle.let { nb ->
                        putExtras(nb)
                    }
                    if (fromMessage) {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                }.also {
                    context.startActivity(it)
                }
            } else {
                Intent(context, ElectHeatingActivity::class.java).apply {
                    bundle.let { nb ->
                        putExtras(nb)
                    }
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (fromMessage) {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                }.also {
                    context.startActivity(it)
                }
            }
        }
    }
}
