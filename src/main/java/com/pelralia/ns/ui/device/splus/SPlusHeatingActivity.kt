/*
 * Shows the control screen for one heater device: a top and a bottom fragment, a title, a power
 * button, an error banner, an MQTT status label and a firmware-update badge. The static jump
 * stores the device in DeviceStore and then starts the screen. After a 100 ms delay the screen
 * reads the device back from the view model's deviceFlow and sends Init and then LoadOta. Each
 * view-model flow is collected only while the lifecycle is at least STARTED, and each one drives
 * its own refresh method. Throttled clicks become navigation or view-model intents, and the
 * offline and error dialogs are kept in fields so a new dialog can replace or suppress the old
 * one.
 */
package com.pelralia.ns.ui.device.splus

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.clicks
import com.pelralia.ns.data.model.AlertErrorInfo
import com.pelralia.ns.data.model.canAlert
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.ui.device.ErrorInfoActivity
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.splus.mvx.SPlusContract
import com.pelralia.ns.ui.device.splus.mvx.SPlusHeatingViewModel
import com.pelralia.ns.ui.device.splus.vo.SPlusElectError
import com.pelralia.ns.ui.device.stove.StoveMoreActivity
import com.pelralia.ns.ui.device.stove.data.StoveDevice
import com.pelralia.ns.wediget.dialogError
import com.pelralia.ns.wediget.dialogOffLine
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SPlusHeatingActivity(resId: Int = R.layout.activity_device_splus_heating) : BaseActivity(resId) {

    companion object {

        private const val TAG = "ElectHeatingActivity_"

        private const val FROM_MESSAGE = "_from_message"

        @JvmStatic
        fun jump(context: Context, device: StoveDevice, fromMessage: Boolean = false) {
            // The device goes into the shared store before the screen starts, because the intent
            // extras carry only the from-message flag.
            DeviceStore.initElectDevice(device)
            val bundle = bundleOf(FROM_MESSAGE to fromMessage)
            if (context is Activity) {
                context.startActivity(Intent(context, SPlusHeatingActivity::class.java).apply {
                    putExtras(bundle)
                    // Assigning flags replaces any flags set earlier. With CLEAR_TOP, an existing
                    // instance of this screen in the task is brought forward and the activities
                    // above it are removed.
                    if (fromMessage) {
                        flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                })
            } else {
                context.startActivity(Intent(context, SPlusHeatingActivity::class.java).apply {
                    putExtras(bundle)
                    // A non-Activity context can start an activity only with NEW_TASK. The
                    // assignment below restates that flag because it overwrites this one.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (fromMessage) {
                        flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The factory must be installed before super.onCreate, because fragments restored after
        // recreation are built during that call and need a factory for their constructor argument.
        supportFragmentManager.fragmentFactory = SPlusDeviceTopFragment.SPlusDeviceTopFragmentFactory("")
        super.onCreate(savedInstanceState)
    }

    private val viewModel by viewModels<SPlusHeatingViewModel>()

    /**
     * Activity启动跳转
     */
    private val contractM1 =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        }
    override fun initialize() {
        super.initialize()
        findViewById<View>(R.id.iv_title_back)
            .clicks(500)
            .onEach {
                finish()
            }
            .launchIn(lifecycleScope)

        findViewById<View>(R.id.iv_right)
            .clicks(500).onEach {
                // This reads the device from DeviceStore, not from the view model. If the device
                // or its parsed product key is null, the tap does nothing.
                val current = DeviceStore.current.currentStoveDevice
                current?.device?.let {
                    val key = it.parseProduct()?.key
                    key?.let {
                        // A key mismatch only logs a warning, and the More screen still opens with
                        // whatever key was parsed.
                        val sure = key == SPlusHeaterProduct.key
                        if (!sure) {
                            Log.w("Product", "key may be wrong.")
                        }
                        StoveMoreActivity.jump(this, key)
                    }
                }
            }.launchIn(lifecycleScope)

        findViewById<View>(R.id.content_tips)
            .clicks(500)
            .onEach {
                // Only a current On error opens the detail screen. When the device or product is
                // unknown, the product key falls back to an empty string.
                viewModel.errorFlow.value?.second?.apply {
                    if (this is SPlusElectError.On) {
                        val dDevice = tryDevice()
                        val pKey = dDevice?.device?.parseProduct()?.key ?: ""
                        ErrorInfoActivity.jump(this@SPlusHeatingActivity, code, pKey)
                    }
                }
            }.launchIn(lifecycleScope)

        findViewById<View>(R.id.device_shut_off)
            .clicks(500).onEach {
                // A missing switch state counts as off, so the first tap in that case sends
                // SetSwitch(true).
                val status = viewModel.switchFlow.value?.second ?: false
                viewModel.sendIntent(SPlusContract.Intent.SetSwitch(!status))
            }.launchIn(lifecycleScope)

        // The tags let these fragments be looked up later from the fragment manager.
        supportFragmentManager.beginTransaction()
            .replace(R.id.device_top, SPlusDeviceTopFragment("hello"), "_SPlusDeviceTopFragment_")
            .replace(R.id.device_bottom, SPlusDeviceBottomFragment(), "_SPlusDeviceBottomFragment_")
            .commit()

        initViewModel()

        lifecycleScope.launch {
            // loadData returns silently if deviceFlow has no value yet.
            delay(100)
            loadData()
        }
    }

    private fun initViewModel() {
        viewModel.titleFlow.flowWithLifecycle(lifecycle).onEach {
            if (null == it) return@onEach
            refreshTitle(it.first, it.second)
            // Any status other than OffLine dismisses and clears the offline dialog, so the next
            // OffLine status can show it again.
            if (it.first == UiStatus.OffLine) {
                alertOffline()
            } else {
                offLineDialog?.dismiss()
                offLineDialog = null
            }
        }.launchIn(lifecycleScope)

        //故障信息
        viewModel.errorFlow.flowWithLifecycle(lifecycle)
            .onEach {
                if (null == it) return@onEach
                val mac = viewModel.deviceFlow.value?.device?.mac
                val detail = viewModel.deviceFlow.value?.device?.detail
                // Error handling is skipped until the device's mac and detail are both known.
                if (null == mac || null == detail) return@onEach
                val status = it.first
                val error = it.second
                // Off maps to code 0, and On carries its own code into the alert record.
                val errorCode = when (error) {
                    SPlusElectError.Off -> {
                        0
                    }
                    is SPlusElectError.On -> {
                        error.code
                    }
                }
                refreshTips(status, error)

                if (it.second is SPlusElectError.On) {
                    val e = error as SPlusElectError.On
                    // The record holds mac, error type value, code and the current time. canAlert
                    // decides from it whether to alert, and the dialog appears only when
                    // detail.status is also true.
                    val eInfo =
                        AlertErrorInfo(mac, e.errorTypeAndValue.first.value, errorCode, System.currentTimeMillis())
                    val canAlert = eInfo.canAlert()

                    if (canAlert && detail.status) {
                        // The record is saved before the dialog opens.
                        UserHolder.addOrUpdate(eInfo)
                        alertError(e.msg)
                    }
                }
            }.launchIn(lifecycleScope)

        //检测升级
        viewModel.messageFlow.flowWithLifecycle(lifecycle).onEach { refreshOTA(it.second, it.first) }
            .launchIn(lifecycleScope)

        //开关机状态
        viewModel.switchFlow.flowWithLifecycle(lifecycle).onEach {
            if (null == it) return@onEach
            refreshPower(it.first, it.second)
        }.launchIn(lifecycleScope)


        //Effect
        viewModel.effect.flowWithLifecycle(lifecycle).onEach {
            // Only the two Fail effects produce a toast, and Set.Complete closes the loading
            // indicator. The remaining effects are ignored.
            when (it) {
                is SPlusContract.Effect.Load.Start -> {

                }
                is SPlusContract.Effect.Load.Success -> {

                }
                is SPlusContract.Effect.Load.Fail -> {
                    toast(it.msg)
                }
                SPlusContract.Effect.Load.Complete -> {

                }
                SPlusContract.Effect.Set.Complete -> {
                    dismissLoading()
                }
                is SPlusContract.Effect.Set.Fail -> {
                    toast(it.msg)
                }
                is SPlusContract.Effect.Set.Start -> {
                }
                is SPlusContract.Effect.Set.Success -> {

                }
            }
        }.launchIn(lifecycleScope)

        viewModel.onLineEvent.flowWithLifecycle(lifecycle).onEach {
            // A true value shows the connected label and a false value shows the disconnected one.
            refreshMqtt(it)
        }.launchIn(lifecycleScope)
    }
    
    private fun loadData(){
        val d = tryDevice() ?: return
        // Init is sent first so the view model has the device before the OTA check runs.
        viewModel.sendIntent(SPlusContract.Intent.Init(d))
        viewModel.sendIntent(SPlusContract.Intent.LoadOta)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    private fun tryDevice(): StoveDevice? {
        // This is null until the view model publishes a device.
        return viewModel.deviceFlow.value
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // The OTA check runs again after every resume, including the first one, so on launch
            // LoadOta is sent both here and from loadData.
            delay(300)
            viewModel.sendIntent(SPlusContract.Intent.LoadOta)
        }

    }

    /**
     * 错误提示信息
     */
    private fun refreshTips(status: UiStatus, error: SPlusElectError) {
        val tips = findViewById<View>(R.id.content_tips)
        val tv = findViewById<TextView>(R.id.device_tips)
        if (error == SPlusElectError.Off) {
            // INVISIBLE keeps the banner's layout space, so the surrounding views do not shift.
            tips.visibility = View.INVISIBLE
        } else if (error is SPlusElectError.On) {
            tips.visibility = View.VISIBLE
            tv.text = error.errorMsg()
        }
    }

    /**
     * 检测固件升级
     */
    private fun refreshOTA(status: UiStatus, updates: Int) {
        val message = findViewById<TextView>(R.id.iv_right_dot)
        // A count of zero or less hides the badge. For example, a count of 3 shows "3".
        if (updates <= 0) {
            message.visibility = View.INVISIBLE
        } else {
            message.text = updates.toString()
            message.visibility = View.VISIBLE
        }
    }

    private fun alertError(error: String) {
        // The previous error dialog is dismissed so that only one is on screen.
        errorDialog?.dismiss()
        errorDialog = null
        errorDialog = dialogError(this, error) {
            preCallPhone()
        }
    }

    private var alertOffLineTime = 0L

    private fun alertOffline() {
        // Calls within 2000 ms of the last accepted call are ignored. For example, after offline
        // updates at t=0 and t=1500 ms, only the first shows a dialog; a call at t=2500 ms updates
        // the time but returns if the dialog is still open.
        if (System.currentTimeMillis() - alertOffLineTime < 2000) {
            return
        }
        alertOffLineTime = System.currentTimeMillis()
        if (offLineDialog != null) return
        //2秒内仅弹出一次
        offLineDialog?.dismiss()
        offLineDialog = null
        // The left action only closes the dialog, and the right action leaves the screen.
        val dialog = dialogOffLine(this, leftAction = {
            offLineDialog?.dismiss()
            offLineDialog = null
        }, rightAction = {
            finish()
        })

        dialog.show()
        offLineDialog = dialog
    }

    private var offLineDialog: AlertDialog? = null

    private var errorDialog: AlertDialog? = null

    override fun onDestroy() {
        super.onDestroy()
        // The error dialog is dismissed and its reference dropped when the activity is destroyed.
        errorDialog?.dismiss()
        errorDialog = null
    }

    /**
     * 开启状态变更
     */
    private fun refreshPower(status: UiStatus, open: Boolean) {
        val topTv = findViewById<TextView>(R.id.device_on_off_name)
        val icon = findViewById<ImageView>(R.id.device_on_off_icon)
        val bg = findViewById<View>(R.id.device_shut_off_back)
        // PowerOff shows the power-on icon and a red "开机" label, and PowerOn shows the shutdown
        // icon and "关机". OffLine looks like PowerOn at half opacity. Any other status leaves the
        // views unchanged.
        when {
            status == UiStatus.PowerOff -> {
                icon.setImageResource(R.drawable.power_on)
                bg.setBackgroundResource(R.drawable.bg_device_on)
                topTv.text = "开机"
                topTv.setTextColor(resources.getColor(R.color.color_red_app_80))
                topTv.alpha = 1f
                icon.alpha = 1f
            }
            status == UiStatus.OffLine -> {
                icon.setImageResource(R.drawable.power_shutdown)
                bg.setBackgroundResource(R.drawable.bg_device_off)
                topTv.text = "关机"
                topTv.setTextColor(resources.getColor(R.color.color_text_h1))
                topTv.alpha = 0.5f
                icon.alpha = 0.5f
            }
            status == UiStatus.PowerOn -> {
                icon.setImageResource(R.drawable.power_shutdown)
                bg.setBackgroundResource(R.drawable.bg_device_off)
                topTv.text = "关机"
                topTv.setTextColor(resources.getColor(R.color.color_text_h1))
                topTv.alpha = 1f
                icon.alpha = 1f
            }
        }
    }

    private fun refreshTitle(status: UiStatus, name: String) {
        val titleTv = findViewById<TextView>(R.id.tv_title)
        titleTv.text = name
        // The title is dimmed to 0.5 when this screen's MQTT (DeviceStore's) is not connected. Any
        // throwable while reaching the device falls back to full opacity.
        titleTv.alpha = try {
            if (DeviceStore.current.mqttManager.isConnected()) 1f else 0.5f
        } catch (e: Throwable) {
            1f
        }
        // The title color comes from the top fragment's per-status color rule, so the title and
        // the fragment stay consistent.
        titleTv.setTextColor(SPlusDeviceTopFragment.loadTextColor(this, status))
    }

    /**
     * 检测Mqtt状态
     */
    private fun refreshMqtt(status: Boolean) {
        val tips = findViewById<TextView>(R.id.mqtt_status)
        if (status) {
            tips.text = "已连接"
        } else {
            tips.text = "未连接"
        }
    }

    private fun preCallPhone() {
        // Asked for when the user acts on the error dialog; once granted the hotline is dialled.
        callRequestPermission.launch(Manifest.permission.CALL_PHONE)
    }

    /**
     * This is registered as a field initializer because registration must happen before the
     * activity reaches STARTED. A denied permission does nothing.
     */
    private val callRequestPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) ErrorInfoActivity.callRightNow(this, "400-000-0000")
        }

}
