/*
 * Drives the screen that scans for Bluetooth devices, lets the user pick one, asks for Wi-Fi
 * credentials and then follows provisioning through progress, success or failure fragments.
 * Actions go to BleViewModel as intents, and two collectors in initViewModel react to its device
 * and state flows. The first found device opens a selection dialog and later ones are appended to
 * its adapter. Choosing a device leads to a SelectedDevice state, which opens WiFiActivity; the
 * credentials it returns, together with selectedDeviceFlow's value, go back as a Config intent.
 */
package com.pelralia.ns.ui.product

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pelralia.iot.ble.data.AdsDevice
import com.pelralia.iot.ble.data.ConfigData
import com.pelralia.iot.ble.ext.display
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.clicks
import com.pelralia.ns.base.isLocationServiceEnable
import com.pelralia.ns.data.model.DeviceFound
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.product.adddevice.BleAddDeviceAddFailFragment
import com.pelralia.ns.ui.product.adddevice.BleAddDeviceAddSuccessFragment
import com.pelralia.ns.ui.product.adddevice.BleAddDeviceAddingFragment
import com.pelralia.ns.ui.product.vm.BleViewModel
import com.pelralia.ns.util.BleExt
import com.pelralia.ns.wediget.DialogListAdapter
import com.pelralia.ns.wediget.dialogList
import com.clj.fastble.data.BleDevice
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

/**
 * Screen state lives in the animator, the dialog, its adapter and isHasDevice, and all of it is
 * changed only from lifecycleScope coroutines and UI callbacks.
 */
class BleActivity(resId: Int = R.layout.activity_ble) : BaseActivity(resId) {
    private var mAdapter: DialogListAdapter<DeviceFound>? = null
    /**
     * Set from inside the dialog's adapter setup lambda, so it stays null until the first device
     * dialog is built.
     */
    var mAdapterX: DialogListAdapter<AdsDevice<BleDevice>>? = null

    private var mValueAnimator: ValueAnimator? = null
    private val mViewModel: BleViewModel by viewModels()


    private var mFirst = true

    /**
     * Runs when the permission request returns: an empty map or any single denial counts as
     * failure and shows a toast, so scanning starts only when every requested permission is
     * granted.
     */
    private val requestPermissionActivityResultLauncherV2: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (it==null) return@registerForActivityResult
        LogUtil.i("requestPermissionActivityResultLauncherV2 :$it", "ble_check")
        if (it.isEmpty() || it.values.contains(false)) {
            LogUtil.i("requestPermissionActivityResultLauncherV2 check fail", "ble_check")
            toast("请检查蓝牙权限")
        } else {
            LogUtil.i("requestPermissionActivityResultLauncherV2 check ok", "ble_check")
            doStartScan()
        }
    }


    /**
     * Asks BleExt whether Bluetooth is ready; if so it scans at once, otherwise it requests the
     * permissions from BleExt.listPermission and leaves scanning to the launcher callback above.
     */
    private fun doStartScanBeforeCheck() {
        lifecycleScope.launch {
            val ok = BleExt.requestBle(this@BleActivity)
            if (ok) {
                LogUtil.i("requestPermissionActivityResultLauncherV2 : doStartScan ......", "ble_check")
                doStartScan()
            } else {
                try {
                    LogUtil.i("requestPermissionActivityResultLauncherV2 : start ......", "ble_check")
                    requestPermissionActivityResultLauncherV2.launch(BleExt.listPermission())
                    toast("请检查蓝牙权限")
                } catch (e: Throwable) {
                    LogUtil.i("requestPermissionActivityResultLauncherV2 : error:$e", "ble_check")
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Sets the title, subscribes to the view model before the first scan so no early state is
     * missed, and then tries to scan straight away.
     */
    override fun initialize() {
        super.initialize()
        initTitles {
            text = "添加设备"
        }
        initViewModel()
        preStartScan()

        findViewById<View>(R.id.action_next_step)
            .clicks(500) {
                preStartScan()
            }.launchIn(lifecycleScope)


        findViewById<TextView>(R.id.tv_ble_help)
            .apply {
                this.setOnClickListener {
                    AddHelpActivity.jump(this@BleActivity)
                }
                // The underline span covers the whole text, from index 0 to length.
                this.text = SpannableString("查看帮助").apply {
                    val u = UnderlineSpan()
                    setSpan(u, 0, length, 0)
                }
            }
    }

    /**
     * Scanning requires location services; when they are off it shows a toast and puts the screen
     * into the idle layout with the retry button visible.
     */
    fun preStartScan() {
        if (!isLocationServiceEnable) {
            toast("搜索蓝牙需要打开定位服务，请打开定位服务。")
            onStateScanning(false)
        } else {
            doStartScanBeforeCheck()
        }
    }

    private fun refreshScanState(msg: String) {
        findViewById<TextView>(R.id.tv_ble_state).text = msg
    }

    /**
     * Visibility and enabled state both follow show, so the button can't be clicked while it is
     * hidden.
     */
    private fun refreshBottomButton(show:Boolean,text:String) {
        findViewById<TextView>(R.id.action_next_step).apply {
            if (show) {
                this.visibility = View.VISIBLE
                this.isEnabled = show
            } else {
                this.visibility = View.GONE
                this.isEnabled = show
            }
            this.text = text
        }


    }

    private val FRAG_TAG = "_showFragment_"
    /**
     * Skips the change once state is saved, because committing after that point throws. Every
     * fragment uses the same tag, so each call replaces the previous one in the container.
     */
    private fun showFragment(fragment: Fragment) {
        if (supportFragmentManager.isStateSaved) return
        val fTrans = supportFragmentManager.beginTransaction()
        supportFragmentManager.findFragmentByTag(FRAG_TAG)?.let {
            fTrans.hide(it)
        }
        fTrans.replace(R.id.content_fragment_config_device, fragment, FRAG_TAG).commit()
    }

    /**
     * Hides the fragment without removing it, and does nothing when no fragment with the tag
     * exists.
     */
    fun hideFragment() {
        supportFragmentManager.findFragmentByTag(FRAG_TAG)?.let {
            supportFragmentManager.beginTransaction()
                .hide(it)
                .commit()
        }
    }

    fun showFragmentInConfigIng() {
        showFragment(BleAddDeviceAddingFragment.newInstance())
    }

    fun showFragmentInConfigSuccess() {
        showFragment(BleAddDeviceAddSuccessFragment.newInstance())
    }

    fun showFragmentInConfigFail() {
        showFragment(BleAddDeviceAddFailFragment.newInstance())
    }

    /**
     * Cleared when a Scanning state arrives and set by every collected device, so at scan end it
     * tells whether this scan found anything.
     */
    var isHasDevice = false

    /**
     * Switches between the scanning and idle layouts. The work runs in a coroutine, so the log
     * line below runs before it. Any running animator is cancelled first, which resets the icon
     * through its cancel listener.
     */
    fun onStateScanning(anim: Boolean) {
        lifecycleScope.launch {

            delay(10)
            mValueAnimator?.cancel()
            mValueAnimator = null

            val a = this@BleActivity
            val aiv = findViewById<View>(R.id.iv_ble_state)
            // The button is the reverse of the animation: hidden while scanning and shown when
            // idle.
            refreshBottomButton(!anim,"重新搜索")

            if (anim) {
                val scanMsg = getString(R.string.tips_in_seatching)
                refreshScanState(scanMsg)
                // Turns 0 to 360 degrees every 1000 ms at a constant rate, so 250 ms in the icon
                // is at 90 degrees. It repeats until cancelled.
                mValueAnimator = ObjectAnimator.ofFloat(0f, 360f).apply {
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        aiv.rotation = value
                    }
                    duration = 1000
                    interpolator = LinearInterpolator()
                    repeatCount = ValueAnimator.INFINITE
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {

                        }

                        override fun onAnimationCancel(animation: Animator) {
                            // reset the icon rotation once the endless animation gets cancelled
                            aiv.rotation = 0f
                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }
                    })
                }
                mValueAnimator?.start()
            } else {
                // When the scan found devices the status line is cleared; otherwise it shows the
                // no-device text.
                val sMsg = if (a.isHasDevice) {
                    ""
                } else {
                    getString(R.string.tips_find_no_device)
                }
                refreshScanState(sMsg)
            }
        }
        LogUtil.i("onStateScanning :$anim", "_bleActivity")
    }


    private fun initViewModel() {

        lifecycleScope.launch {
            // The first device opens the dialog seeded with that device; while the dialog is open,
            // later devices go into its adapter. Because cancel and confirm clear mDialogX, a
            // device found after that opens a new dialog.
            mViewModel.deviceFlow.collect {
                isHasDevice = true
                LogUtil.i(it.data.name, "ble_collect")
                if (mDialogX == null) {
                    showStartDevice(listOf(it))
                } else {
                    mAdapterX?.addData(it)
                }

            }
        }

        lifecycleScope.launch {
            // States are handled one at a time, so a suspending branch holds back the handling of
            // the next state.
            mViewModel.stateFlow.collect { state ->
                LogUtil.i("$state", "xxxxxx")
                when (state) {
                    BleViewModel.BleState.Scanning -> {
                        isHasDevice = false
                        onStateScanning(true)
                    }
                    BleViewModel.BleState.ScanEnd -> {
                        onStateScanning(false)
                    }
                    BleViewModel.BleState.ConfigXFail -> {
                        showFragmentInConfigFail()
                    }
                    BleViewModel.BleState.ConfigXed -> {

                    }
                    BleViewModel.BleState.ConfigXing -> {
                        showFragmentInConfigIng()
                    }
                    BleViewModel.BleState.Connecting -> {

                    }
                    BleViewModel.BleState.Connected -> {

                    }
                    BleViewModel.BleState.ConnectedFail -> {
                        showFragmentInConfigFail()
                    }
                    is BleViewModel.BleState.SelectedDevice -> {
                        // Opens WiFiActivity; the chosen device is read later from
                        // selectedDeviceFlow when the result arrives.
                        getSsidAndPasswordActivityResultLauncher.launch(Unit)
                    }
                    BleViewModel.BleState.Idle -> {
                        hideFragment()
                    }
                    BleViewModel.BleState.Added -> {
                        // Waits two seconds before showing the success fragment, and no later
                        // state is handled until then.
                        delay(2 * 1000L)
                        showFragmentInConfigSuccess()
                    }
                    BleViewModel.BleState.Adding ->{

                    }
                    BleViewModel.BleState.AddFail -> {
                        showFragmentInConfigFail()
                    }
                    BleViewModel.BleState.NotTheProduct -> {
                        AddDeviceActivity.alertNotTheProduct(this@BleActivity)
                    }
                }
            }
        }
    }

    /**
     * Dismisses any earlier dialog and builds a new one whose list starts with start.
     */
    public fun showStartDevice(start: List<AdsDevice<BleDevice>> = listOf()) {
        mDialogX?.dismiss()

        mDialogX = dialogDeviceFoundList(
            this,
            "请选择您要添加的设备",
            {
                // Here this is the dialog's adapter, kept so that later devices can be appended to
                // it.
                mAdapterX = this
                mAdapterX?.setData(start)
            },
            {
                // Cancel stops the scan and clears mDialogX, so the next found device opens a new
                // dialog.
                mViewModel.sendIntent(BleViewModel.ActionIntent.StopScan)
                mDialogX?.dismiss()
                mDialogX = null
            },
            "取消",
            {
                // Confirm stops the scan, then reports the tapped device, which is this in the
                // lambda, as the selected one.
                mViewModel.sendIntent(BleViewModel.ActionIntent.StopScan)
                doSelectWiFi(this)
                mDialogX?.dismiss()
                mDialogX = null
            },
            "确定"
        )

    }

    var mDialogX: AlertDialog? = null


    private fun doSelectWiFi(adsDevice: AdsDevice<BleDevice>) {
        LogUtil.saveConfig("选择了设备:${adsDevice.data.display}")
        mViewModel.sendIntent(BleViewModel.ActionIntent.SelectedDevice(adsDevice))
    }

    /**
     * Cancelling the animator also runs its cancel listener, and dismissing the dialog stops its
     * callbacks from reaching this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mValueAnimator?.cancel()
        mValueAnimator = null
        mDialogX?.dismiss()
        mDialogX = null
        mAdapter = null
    }

    private fun doStartScan() {
        mViewModel.sendIntent(BleViewModel.ActionIntent.StartScan)
    }


    private data class SsidAndPassword(val ssid: String, val password: String)

    /**
     * Launches WiFiActivity with the extras from skipDataForBle and reads the result keys that
     * comeback writes.
     */
    private class GetSsidAndPassword : ActivityResultContract<Unit, SsidAndPassword?>() {
        override fun createIntent(context: Context, input: Unit): Intent {
            return Intent(context, WiFiActivity::class.java).apply {
                putExtras(WiFiActivity.skipDataForBle())
            }
        }

        /**
         * A missing extra becomes an empty string, and any result other than RESULT_OK gives a
         * pair of empty strings, so a cancelled pick reaches the empty-credentials toast below.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): SsidAndPassword? {
            return if (resultCode == Activity.RESULT_OK) {
                val ssid = intent?.getStringExtra(KEY_SSID) ?: ""
                val password = intent?.getStringExtra(KEY_PASSWORD) ?: ""
                SsidAndPassword(ssid = ssid, password = password)
            } else {
                SsidAndPassword("", "")
            }
        }
    }

    /**
     * Sends Config only when both ssid and password are non-empty and a device is still selected;
     * in any other case it shows a toast and nothing is sent.
     */
    private val getSsidAndPasswordActivityResultLauncher: ActivityResultLauncher<Unit> = registerForActivityResult(GetSsidAndPassword()) {
        LogUtil.i("ssidAndPassword = ${it?.ssid}", "ssid_pwd")
        if (null == it) {
            return@registerForActivityResult
        }
        val (ssid, password) = it
        val device = mViewModel.selectedDeviceFlow.value
        LogUtil.i("ssid = [$ssid] , password length = [${password.length}]", "ssid_pwd")
        if (ssid.isNotEmpty() && password.isNotEmpty() && device != null) {
            mViewModel.sendIntent(BleViewModel.ActionIntent.Config(ConfigData(ssid, password, device)))
        } else {
            toast("WiFi账号密码为空")
        }
    }


    companion object {
        private const val KEY_SSID = "_ssid"
        private const val KEY_PASSWORD = "_password"
        /**
         * Called by the credentials screen to return the ssid and password under the keys that
         * GetSsidAndPassword reads, with RESULT_OK, and then to finish it.
         */
        fun comeback(activity: Activity, ssid: String, password: String) {
            val intent = Intent().apply {
                putExtras(bundleOf(KEY_SSID to ssid, KEY_PASSWORD to password))
            }
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        /**
         * Starting an activity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK,
         * so the flag is added only in that case.
         */
        fun jump(context: Context) {
            if (context is Activity) {
                context.startActivity(Intent(context, BleActivity::class.java))
            } else {
                context.startActivity(Intent(context, BleActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
            }

        }

        /**
         * Adapts dialogList to Bluetooth devices by mapping each one to its name and its mac. The
         * parameters are passed in a different order from the one taken here.
         */
        fun dialogDeviceFoundList(
            activity: Activity,
            title: String,
            adapterScope: (DialogListAdapter<AdsDevice<BleDevice>>).() -> Unit,
            leftAction: () -> Unit,
            left: String,
            rightAction: AdsDevice<BleDevice>.() -> Unit,
            right: String
        ): AlertDialog {
            return dialogList(
                activity,
                title,
                { "${it.data.name}" },
                { it.mac },
                adapterScope,
                left,
                leftAction,
                right,
                rightAction
            )
        }
    }

}
