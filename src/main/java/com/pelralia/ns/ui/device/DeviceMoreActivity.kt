/*
 * Shows the "more settings" screen for the device held by CurrentDeviceManager and turns taps into
 * navigation or DeviceMoreViewModel intents. initialize wires every row's click flow into
 * lifecycleScope, sends child-lock changes and delete confirmations to the view model, and
 * consumes the delete and child-lock result flows only while resumed. A subscription to the
 * current device keeps the child-lock box and the name label in sync. For devices that support
 * water-heater OTA, the upgrade row is shown and its label follows the view model state, which
 * onResume refreshes through loadData.
 */
package com.pelralia.ns.ui.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.ToastUtil
import com.pelralia.ns.base.checks
import com.pelralia.ns.base.clicks
import com.pelralia.ns.base.consumeWhenResumed
import com.pelralia.ns.base.getDisplayMsg
import com.pelralia.ns.data.assetsHtmlDeviceHeating
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.model.getDisplayName
import com.pelralia.ns.data.model.isSupportOTAUseByWaterHeater
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.ui.WebActivity
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.device.stove.StoveOTAActivity
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.ui.device.vm.DeviceMoreViewModel
import com.pelralia.ns.wediget.BottomSheetDialog
import com.pelralia.ns.wediget.createBottomConfirmDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class DeviceMoreActivity(resId: Int = R.layout.activity_device_more) : BaseActivity(resId) {

    companion object {
        /**
         * A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added
         * only in that branch.
         */
        fun jump(context: Context) {
            if (context is Activity) {
                context.startActivity(Intent(context, DeviceMoreActivity::class.java))
            } else {
                Intent(context, DeviceMoreActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(this)
                }
            }
        }
    }

    private val viewModel: DeviceMoreViewModel by viewModels()

    /**
     * Kept so a second tap on delete can close the dialog already open, and so the confirm and
     * cancel callbacks can dismiss the dialog that was shown.
     */
    private var deleteDialog: BottomSheetDialog? = null

    override fun initialize() {
        super.initialize()

        initTitles { text = "更多设置" }

        // Read once here. This snapshot decides row visibility and supplies the product key for
        // navigation, while taps and subscriptions re-read the device themselves.
        val device = CurrentDeviceManager.requestDevice()
        val noBoilMode = device.isCycleCompat()
        val isWaterHeaterGQ = AppType.isWaterHeaterForGQ_13_16F4AFEX(device.code)
        val deviceDetail = device.detail
        // Shown when either check holds, for example a device that is not that water-heater model
        // but is cycle-compatible.
        findViewById<View>(R.id.group_01).visibility =
            if (isWaterHeaterGQ || noBoilMode) View.VISIBLE else View.GONE

        //童锁
        (findViewById<CheckBox>(R.id.cb_child_lock)).apply {
            // With no detail at startup the box stays disabled until the device subscription below
            // receives a detail.
            isEnabled = deviceDetail != null
            checks().onEach {
                // Only changes made while the box is pressed are handled, so isChecked set by the
                // device subscription is not sent back as a command.
                if (this@apply.isPressed) {
                    // The device detail is read at tap time, so it reflects the latest device state.
                    val latestDetail = CurrentDeviceManager.requestDevice().detail ?: return@onEach
                    // When the device is off, only a toast is shown and no intent is sent.
                    if (latestDetail.switch.not()) {
                        ToastUtil.toast("设备已关机，暂无法操作")
                    } else {
                        viewModel.sendIntent(DeviceMoreViewModel.Intent.SetChildLock(it))
                    }
                }
            }.launchIn(lifecycleScope)
        }

        //预约
        findViewById<View>(R.id.content_appointment).clicks().onEach {
            AppointmentActivity.jump(this)
        }.launchIn(lifecycleScope)

        //设备名称
        findViewById<View>(R.id.content_device_name).clicks().onEach {
            DeviceNameActivity.jump(this, device.parseProduct().key)
        }.launchIn(lifecycleScope)

        //设备信息
        findViewById<View>(R.id.content_device_info).clicks().onEach {
            DeviceInfoActivity.jump(this, device.parseProduct().key)
        }.launchIn(lifecycleScope)

        //升级协议
        findViewById<View>(R.id.content_device_ota).clicks().onEach {
            StoveOTAActivity.jump(this,AppType.WaterHeater, device.parseProduct().key)
        }.launchIn(lifecycleScope)

        //使用说明
        findViewById<View>(R.id.content_0201).clicks().onEach {
            WebActivity.jump(
                this,
                assetsHtmlDeviceHeating,
                getString(R.string.using_help)
            )
        }.launchIn(lifecycleScope)

        //删除设备
        findViewById<View>(R.id.content_delete).clicks().onEach {
            // Closes any dialog left from an earlier tap before a new one is created.
            deleteDialog?.dismiss()
            val dialog = createBottomConfirmDialog(
                "删除后将不可通过App控制设备，确认删除？",
                "确认删除",
                {
                    // The device is fetched again at confirm time rather than taken from the
                    // snapshot captured in initialize.
                    viewModel.sendIntent(
                        DeviceMoreViewModel.Intent.DeleteDevice(CurrentDeviceManager.requestDevice())
                    )
                    deleteDialog?.dismiss()
                },
                "取消",
                {
                    deleteDialog?.dismiss()
                }
            )
            dialog.show(supportFragmentManager, "bottomDialog")
            deleteDialog = dialog
        }.launchIn(lifecycleScope)

        //订阅当前设备
        CurrentDeviceManager.currentDevice.flowWithLifecycle(lifecycle).onEach { dev ->
            (findViewById<CheckBox>(R.id.cb_child_lock)).apply {
                // A device without detail skips the whole update, so the name label is not
                // refreshed either.
                val detail = dev.detail ?: return@onEach
                isChecked = detail.childLock
                // Editable only when both switch and status are true. If either is false the box
                // shows the lock state but cannot be toggled.
                isEnabled = detail.switch && detail.status
            }
            findViewById<TextView>(R.id.tv_device_name_value).text = dev.getDisplayName()
        }.launchIn(lifecycleScope)

        //删除设备
        viewModel.deleteFlow.consumeWhenResumed(this) {
            onSuccess {
                // Goes to the main screen only when the result data is true. A false result leaves
                // the screen unchanged with no message.
                if (it.data) App.toMain(this@DeviceMoreActivity)
            }
            onFail { toast(it.getDisplayMsg()) }
            onStart {}
            onCompleted { dismissLoading() }
        }

        //修改属性
        CurrentDeviceManager.setChildLockPropertyFlow.consumeWhenResumed(this) {
            onFail { toast(it.getDisplayMsg()) }
            // A false result shows the message carried by the response instead of the success
            // text.
            onSuccess { if (it.data) toast(getString(R.string.set_success)) else toast(it.msg) }
            onStart {}
            onCompleted { dismissLoading() }
        }

        //检测设备版本
        if (device.isSupportOTAUseByWaterHeater()) {
            // The row and the version observer are set up only when the startup snapshot supports
            // OTA.
            refreshOta(true)
            viewModel.state.flowWithLifecycle(lifecycle).onEach { state ->
                state ?: return@onEach
                // View update failures are caught and printed so they do not end the collection.
                kotlin.runCatching {
                    findViewById<TextView>(R.id.tv_device_ota_version).apply {
                        val otaData = state.otaData
                        // Any other OtaData value leaves the label's text and colour as they were.
                        if (otaData is OtaData.Latest) {
                            text = otaData.version
                            setTextColor(resources.getColor(R.color.text_666666))
                        } else if (otaData is OtaData.Upgrade) {
                            text = "发现新版本"
                            setTextColor(resources.getColor(R.color.color_red_app))
                        }
                    }
                }.onFailure {
                    it.printStackTrace()
                }
            }.launchIn(lifecycleScope)
        }
    }

    private fun refreshOta(visibility : Boolean){
        findViewById<View>(R.id.content_device_ota).visibility =
            if (visibility) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Each resume requests fresh OTA data, so returning from the upgrade screen updates the
        // label.
        loadData()
    }

    private fun loadData() {
        lifecycleScope.launch {
            // Waits 100 ms and then reads the device again, so the support check uses the device
            // current at that moment.
            delay(100)
            val device = CurrentDeviceManager.requestDevice()
            // Devices without OTA support send no LoadOta intent.
            if (!device.isSupportOTAUseByWaterHeater()) return@launch
            viewModel.sendIntent(DeviceMoreViewModel.Intent.LoadOta(device))
        }
    }
}
