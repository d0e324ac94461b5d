/*
 * Collects the WiFi name, BSSID and password for device network setup and hands them to the next
 * step. That next step is either BLE pairing or the WiFi add-device screen, chosen by the config
 * type in the launching Intent. initialize wires the inputs and then asks for coarse location; a
 * grant, and every onResume, sends LoadWifiInfo to WiFiViewModel, whose state flow is collected to
 * fill the SSID field and block 5G networks. Text watchers on both fields keep the tips and the
 * next-step button in sync through updateWifi and validateActionButton. Pressing next stores the
 * values, checks the SSID with EspLite and starts the chosen screen, and ConfigLogger2 is started
 * on that press and stopped in onDestroy.
 */
package com.pelralia.ns.ui.product

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.clicks
import com.pelralia.ns.base.displayPasswordEditText
import com.pelralia.ns.base.gotoSetting
import com.pelralia.ns.base.viewbinding.viewBindingActivity
import com.pelralia.ns.data.module.logger.ConfigLogger2
import com.pelralia.ns.data.module.socket.EspLite
import com.pelralia.ns.databinding.ActivityWifiBinding
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.product.vm.BleViewModel
import com.pelralia.ns.ui.product.vm.ConfigInfoHolder
import com.pelralia.ns.ui.product.vm.WiFiViewModel
import com.pelralia.ns.util.setWiFiTopsTextStyle
import com.permissionx.guolindev.PermissionX
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

/**
 * APP配网的第一步：连接WiFi，这里是获取WiFi信息，包含WIFI名称、BSSID、密码等
 */
class WiFiActivity(resId:Int = R.layout.activity_wifi): BaseActivity(resId) {

    val viewModel by viewModels<WiFiViewModel>()

    private val binding by viewBindingActivity<ActivityWifiBinding>()

    /**
     * Set only by the location permission result; updateWifi uses it as its default to choose
     * between the manual-entry hint and the settings link.
     */
    private var mPermission = false

    //配网模式
    private var mConfigType: Int = TYPE_WIFI

    companion object {

        private const val CONFIG_TYPE = "config_type"

        private const val TYPE_WIFI = 0

        private const val TYPE_BLE = 1

        /**
         * Ready-made extras for callers that build their own Intent; skip below puts the same key
         * and values in itself.
         */
        fun skipDataForBle() = skipData(TYPE_BLE)

        fun skipDataForWiFi() = skipData(TYPE_WIFI)

        private fun skipData(type: Int) = bundleOf(
            CONFIG_TYPE to type
        )
        
        /**
         * A null request code starts WiFi mode with startActivity; any non-null code starts BLE
         * mode with startActivityForResult under that code.
         */
        fun skip(activity: Activity, code: Int? = null){
            if(code == null){
                 Intent(activity, WiFiActivity::class.java).apply { putExtras(bundleOf(CONFIG_TYPE to TYPE_WIFI)) }.let(activity::startActivity)
            }else{
                Intent(activity, WiFiActivity::class.java).apply { putExtras(bundleOf(CONFIG_TYPE to TYPE_BLE)) }.let { intent ->
                    activity.startActivityForResult(intent, code)
                }
            }
        }
    }

    override fun initialize() {
        super.initialize()
        intent?.extras?.let {
            // Bundle.getInt gives 0 when the key is absent, so extras without it fall back to
            // TYPE_WIFI.
            mConfigType = it.getInt(CONFIG_TYPE)
        }

        // The title lambda itself was not kept; the title is the one the other add-device screens use.
        initTitles { text = "添加设备" }

        //顶部右侧的日志
        findViewById<View>(R.id.action_log).let { view ->
            view.clicks(500L) { ConfigLogger2.share(this@WiFiActivity) }.launchIn(lifecycleScope)
        }

        binding.actionNextStep.setOnClickListener {
            prepareConfigWiFi(binding)
        }

        // These writes happen before the watchers below are attached, so they do not run
        // updateWifi or validateActionButton; the updateWifi(true) call near the end sets the
        // empty-SSID tips explicitly instead.
        binding.etSsid.setText("")
        binding.etPassword.setText(UserHolder.sWiFiPwd.toString())

        binding.actionChangeSsid.setOnClickListener {
            // Opens the system WiFi settings; when the user comes back, onResume reloads the WiFi
            // info so the SSID field can follow the newly joined network.
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        updateUI(mConfigType == TYPE_WIFI)

        binding.tvHow.setOnClickListener {
            WiFiHelpActivity.jump(this)
        }
        binding.etSsid.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                // A non-empty SSID shows the title and hides the tips; an empty one shows the
                // tips, whose text then depends on mPermission.
                s?.let { ss ->
                    if (ss.isNotEmpty()) {
                        updateWifi(false)
                    } else {
                        updateWifi(true)
                    }
                    validateActionButton()
                }
            }
        })

        binding.etPassword.doAfterTextChanged {
            binding.ivClear.isVisible = !it.isNullOrEmpty()
            validateActionButton()
        }

        binding.actionEye.setOnClickListener {
            binding.etPassword.displayPasswordEditText(binding.actionEye.isChecked)
        }

        binding.ivClear.setOnClickListener {
            binding.etPassword.setText("")
        }

        // Applies the eye toggle's starting state to the password field before any click happens.
        binding.etPassword.displayPasswordEditText(binding.actionEye.isChecked)
        updateWifi(true)
        // A grant triggers loadWifiInfo; a denial leaves mPermission false and refreshes the tips.
        checkPermission()
        initViewModels()
    }

    private fun updateUI(wifi:Boolean){
        binding.tvTipsTop.isVisible = true
        binding.tvHow.isVisible = true
    }


    /**
     * Values are saved to ConfigInfoHolder and UserHolder before the SSID check, so a rejected
     * SSID is still stored. The BSSID comes from the view model's wifiState, not from the text
     * field, so a hand-typed SSID is paired with whatever BSSID was last loaded.
     */
    private fun prepareConfigWiFi(binding: ActivityWifiBinding) {
        LogUtil.i(viewModel.wifiState.value.toString(), "configWifi")
        ConfigLogger2.start()
        ConfigLogger2.addLog(viewModel.wifiState.value.toString())
        val ssid = binding.etSsid.text.toString()
        val bssid = viewModel.wifiState.value.bssid
        val password = binding.etPassword.text.toString()
        // Save persistent Info
        ConfigInfoHolder.ssid = ssid
        ConfigInfoHolder.bssid = bssid
        ConfigInfoHolder.password = password
        UserHolder.sWiFiPwd = password
        val isBle = mConfigType == TYPE_BLE

        // A rejected SSID stops here with a toast, and no next screen is started.
        if (!EspLite.checkSsid(ssid)) {
            toast("WiFi名称过长")
            return
        }

        BleViewModel.addLog01("配网WIFI:$ConfigInfoHolder")

        // BLE mode passes the SSID and password to BleActivity; WiFi mode moves on to
        // AddDeviceActivity.
        if (isBle) {
            BleActivity.comeback(this, ssid, password)
        } else {
            AddDeviceActivity.skip(this)//wifi，定位到AddDeviceActivity
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the logger that prepareConfigWiFi started.
        ConfigLogger2.stop()
    }

    private fun initViewModels() {
        lifecycleScope.launch {
            viewModel.state.collectLatest {
                when (it) {
                    is WiFiViewModel.UiState.WiFiState -> {
                        val wifiResult = it.wifiStateResult
                        LogUtil.i(wifiResult.toString(), "configWifi")
                        // Setting the SSID fires the SSID watcher, which runs updateWifi and
                        // validateActionButton first; the isEnabled assignments below then
                        // override the button state.
                        binding.etSsid.setText(wifiResult.ssid)
                        // A 5G result disables next and turns the title red; otherwise next is
                        // enabled only when both fields have text, e.g. SSID "Home" with an empty
                        // password stays disabled.
                        if (wifiResult.is5G) {
                            binding.actionNextStep.isEnabled = false
                            binding.tvWifiTitle.run {
                                this.text = "当前WiFi是5G，不能配网"
                                this.setTextColor(Color.RED)
                            }
                        } else {
                            binding.actionNextStep.isEnabled = binding.etSsid.length() > 0 && binding.etPassword.length() > 0
                            binding.tvWifiTitle.run {
                                this.text = "WiFi名称"
                                this.setTextColor(resources.getColor(R.color.color_text_h3))
                            }
                        }
                    }
                    WiFiViewModel.UiState.Idle -> {}
                }
            }
        }
    }

    /**
     * Sent both on a permission grant and on every onResume.
     */
    private fun loadWifiInfo() {
        viewModel.sendIntent(WiFiViewModel.ActionIntent.LoadWifiInfo)
    }

    /**
     * 验证权限
     */
    private fun checkPermission() {
            // Only coarse location is requested; PermissionX shows the reason dialog with the
            // given texts when the denied permissions can be explained.
            PermissionX.init(this)
                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION)//定位的权限
                .onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(deniedList, "发现设备需要开启您的位置权限", "确定", "取消")
                }.request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        mPermission = true
                        loadWifiInfo()
                    } else {
                        toast("发现设备需要开启您的位置权限,您将无法发现设备")
                        mPermission = false
                        // With mPermission now false, an empty SSID gets the settings link instead
                        // of the manual-entry hint.
                        updateWifi(binding.etSsid.text?.length == 0)
                    }
                }

    }

    /**
     * 验证触发操作按钮
     */
    private fun validateActionButton() {
        // The 5G flag comes from the view model's current wifiState, so a hand-typed SSID is still
        // blocked while the loaded network is 5G.
        val is5000Wifi = viewModel.wifiState.value.is5G
        binding.actionNextStep.isEnabled = findViewById<EditText>(R.id.et_ssid).length() > 0 && findViewById<EditText>(R.id.et_password).length() > 0 && !is5000Wifi
    }

    /**
     * The permission default is read at call time, so it reflects mPermission at that moment. The
     * title is made invisible rather than gone, keeping its layout space while the tips show.
     */
    private fun updateWifi(ssidEmpty: Boolean, permission: Boolean = mPermission) {
        val tvWifiTitle = binding.tvWifiTitle
        val tvTips = binding.tvTips
        if (ssidEmpty) {
            tvWifiTitle.isInvisible = true
            tvTips.isVisible = true
            if (permission) {
                tvTips.text = "无法获取WiFi名称，请手动输入"
            } else {
                tvTips.setWiFiTopsTextStyle {
                    gotoSetting()
                }
            }
        } else {
            tvWifiTitle.isVisible = true
            tvTips.isInvisible = true

        }

    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, which also covers coming back from the WiFi settings screen.
        loadWifiInfo()
    }

}
