/*
 * Stove user-settings screen with two switches (energy saving and over-temperature lock) and wheel
 * dialogs for water amount and the heating upper, lower and away-mode temperatures. Every user
 * change passes through checkBeforeDoAction, which refuses it when the device reports an error
 * code or is offline; accepted changes become intents sent to UserSettingViewModel. The view
 * model's state flows write their values back into the matching views. Its effect flow shows and
 * hides the loading indicator and, on failure, flips the switches back to the state before the
 * request.
 */
package com.pelralia.ns.ui.device.stove

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.checks
import com.pelralia.ns.base.clicks
import com.pelralia.ns.data.model.asInt
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangPropertyClass
import com.pelralia.ns.ui.device.elect.vo.UiStatus
import com.pelralia.ns.ui.device.elect.vo.getUiStatus
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.mvi.UserSetting
import com.pelralia.ns.ui.device.stove.mvi.UserSettingContract
import com.pelralia.ns.ui.device.stove.mvi.UserSettingViewModel
import com.pelralia.ns.wediget.alertWheelSelected
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class UserSettingActivity constructor(resId: Int = R.layout.activity_stove_user_setting) :
    BaseActivity(resId) {


    private val viewModel by viewModels<UserSettingViewModel>()

    override fun initialize() {
        super.initialize()
        initView()
        initViewModes()
    }

    private fun initViewModes() {
        // flowWithLifecycle suspends collection while the activity is below STARTED, so views are
        // not touched in the background; each flow gets its own coroutine in lifecycleScope.
        viewModel.effect.flowWithLifecycle(lifecycle)
            .onEach { effect ->
                when (effect) {
                    is UserSettingContract.Effect.Set.Complete -> {
                        dismissLoading()
                    }
                    is UserSettingContract.Effect.Set.Fail -> {
                        toast(effect.msg)
                        // Restore the switches to the state before the failed request
                        runCatching {
                            // The failed effect carries the actions that were sent; the first Eco
                            // action with value 1 means the user asked for on, so the box is reset
                            // to off. When no Eco action is present, [0] throws, runCatching
                            // swallows it and the switch is left alone, so a lock-only failure
                            // never touches the eco box.
                            val eco = effect.actions.filter { it.key == SelfStoveTuoBangPropertyClass.Eco.key }[0].asInt() == 1
                            findViewById<CheckBox>(R.id.content_right_01).isChecked = !eco
                        }.onFailure { it.printStackTrace() }

                        runCatching {
                            // Same rollback for the lock switch, independent of the eco block
                            // above so one missing key does not skip the other.
                            val lock = effect.actions.filter { it.key == SelfStoveTuoBangPropertyClass.OverTempLock.key }[0].asInt() == 1
                            findViewById<CheckBox>(R.id.content_right_0201).isChecked = !lock
                        }.onFailure { it.printStackTrace() }

                    }
                    is UserSettingContract.Effect.Set.Start -> {
                        showLoading()
                    }
                    is UserSettingContract.Effect.Set.Success -> {
                    }
                }
            }.launchIn(lifecycleScope)

        // Each state flow drives exactly one view through its refresh method.
        viewModel.ecoFlow.flowWithLifecycle(lifecycle).onEach {
            refreshEco(it)
        }.launchIn(lifecycleScope)

        viewModel.waterFlow.flowWithLifecycle(lifecycle).onEach {
            refreshWater(it)
        }.launchIn(lifecycleScope)

        viewModel.lockFlow.flowWithLifecycle(lifecycle).onEach {
            refreshHeatLock(it)
        }.launchIn(lifecycleScope)

        viewModel.temperatureUpperFlow.flowWithLifecycle(lifecycle).onEach {
            refreshTemperateUpper(it)
        }.launchIn(lifecycleScope)

        viewModel.temperatureFloorFlow.flowWithLifecycle(lifecycle).onEach {
            refreshTemperateLower(it)
        }.launchIn(lifecycleScope)

        viewModel.temperatureFixedFlow.flowWithLifecycle(lifecycle).onEach {
            refreshTemperateFixed(it)
        }.launchIn(lifecycleScope)
    }


    private fun initView() {

        refreshTitle()

        //返回
        findViewById<View>(R.id.iv_title_back).clicks(lifecycleScope, 500) {
            finish()
        }

        //节能
        findViewById<CheckBox>(R.id.content_right_01).checks(lifecycleScope) {
            // it is the new checked state; if the guard rejects, errorBlock puts the box back,
            // e.g. ticking on while offline sets it to false again.
            checkBeforeDoAction({ isChecked = !it }) {
                setEco(it)
            }
        }

        //用水量设置
        findViewById<View>(R.id.content_02).clicks(lifecycleScope, 500) {
            alertWaterSettingDialog()
        }

        //过温锁定
        findViewById<CheckBox>(R.id.content_right_0201).checks(lifecycleScope) {
            // setHeatLock runs the same guard again inside this one, so the error and offline
            // checks happen twice for this switch.
            checkBeforeDoAction({ isChecked = !it }) {
                setHeatLock(it)
            }
        }

        //采暖温度上限
        findViewById<View>(R.id.content_0301).clicks(lifecycleScope, 500) {
            alertTemperatureUpperSettingDialog()
        }

        //采暖温度下限
        findViewById<View>(R.id.content_0302).clicks(lifecycleScope, 500) {
            alertTemperatureFloorSettingDialog()
        }

        //外出模式采暖
        findViewById<View>(R.id.content_0303).clicks(lifecycleScope, 500) {
            alertTemperatureFixedSettingDialog()
        }
    }

    private fun alertTemperatureFixedSettingDialog() {
        // The current value from the view model is handed to the wheel as its initial selection.
        val initCheckedOffset = viewModel.temperatureFixedFlow.value
        val data = UserSetting.setting_outModeTemp_items.toList()

        alertWheelSelected(this, "外出模式采暖温度矫正", UNIT_TEMP, initCheckedOffset, data) { dialog, item ->
            setTemperateFixed(item)
            dialog.dismiss()
        }
    }

    private fun alertTemperatureFloorSettingDialog() {
        val initCheckedOffset = viewModel.temperatureFloorFlow.value
        val data = UserSetting.setting_heatTempFloor_items.toList()

        alertWheelSelected(this, "采暖最低温度", UNIT_TEMP, initCheckedOffset, data) { dialog, item ->

            val upperTep = viewModel.temperatureUpperFlow.value
            // The dialog stays open on rejection because return skips dismiss. Example: upper is
            // 60, choosing 60 or more fails this check, 55 fails the gap check (60-55=5<10), 50 is
            // accepted.
            if (item >= upperTep) {
                toast("不能大于采暖最高温度:$upperTep")
                return@alertWheelSelected
            }

            if (upperTep - item < OFFSET) {
                toast("最高温度和最低温度至少间隔10℃")
                return@alertWheelSelected
            }

            setTemperateLower(item)
            dialog.dismiss()
        }
    }

    private fun alertTemperatureUpperSettingDialog() {
        val initCheckedOffset = viewModel.temperatureUpperFlow.value
        val data = UserSetting.setting_heatTempUpper_items.toList()

        alertWheelSelected(this, "采暖最高温度", UNIT_TEMP, initCheckedOffset, data) { dialog, item ->

            val lowerTep = viewModel.temperatureFloorFlow.value
            // Mirror of the lower-bound rules: with lower 40, choosing 45 fails the gap check
            // (5<10) and 50 is accepted.
            if (item <= lowerTep) {
                toast("不能小于采暖最低温度:$lowerTep")
                return@alertWheelSelected
            }

            if (item - lowerTep < OFFSET) {
                toast("最高温度和最低温度至少间隔10℃")
                return@alertWheelSelected
            }

            setTemperateUpper(item)
            dialog.dismiss()
        }

    }

    private fun alertWaterSettingDialog() {

        val initCheckedOffset = viewModel.waterFlow.value
        val data = UserSetting.setting_flowSet_items.toList()

        // The dialog is dismissed right after setWater even if the guard inside setWater refuses
        // the change; the value shown only changes when waterFlow emits.
        alertWheelSelected(this, "用水量设置", UNIT_WATER, initCheckedOffset, data) { dialog, item ->
            setWater(item)
            dialog.dismiss()
        }

    }


    private fun refreshTitle() {
        findViewById<TextView>(R.id.tv_title).text = Title

    }

    private fun refreshEco(item: Boolean) {
        findViewById<CheckBox>(R.id.content_right_01).isChecked = item
    }

    private fun refreshWater(item: Int) {
        findViewById<TextView>(R.id.content_right_02).text = "${item}${UNIT_WATER}"
    }

    private fun refreshHeatLock(item: Boolean) {
        findViewById<CheckBox>(R.id.content_right_0201).isChecked = item
    }

    private fun refreshTemperateUpper(item: Int) {
        findViewById<TextView>(R.id.content_right_0301).text = "${item}${UNIT_TEMP}"
    }

    private fun refreshTemperateLower(item: Int) {
        findViewById<TextView>(R.id.content_right_0302).text = "${item}${
            UNIT_TEMP
        }"
    }

    private fun refreshTemperateFixed(item: Int) {
        findViewById<TextView>(R.id.content_right_0303).text = "${item}${UNIT_TEMP}"
    }

    private fun checkBeforeDoAction(
        errorBlock: () -> Unit = {},
        set: () -> Unit
    ) {
        // With no device data it returns without calling either block, so a toggled switch keeps
        // its new state and nothing is sent.
        val device = viewModel.deviceFlow.value.data ?: return
        val tsl = device.tslGetter().tryGetErrorCode()
        // Any positive error code blocks the action, shows the device-error toast and runs
        // errorBlock.
        if (tsl > 0) {
            toast(getString(R.string.toast_device_error_no_op))
            errorBlock.invoke()
            return
        }

        // Offline status is checked only after the error code, so an erroring offline device shows
        // the error toast, not the offline one.
        if (viewModel.deviceFlow.value.data?.getUiStatus() == UiStatus.OffLine) {
            toast("设备离线")
            errorBlock.invoke()
            return
        }

        set.invoke()

    }

    /**
     * No guard here; the checkbox callback has already run checkBeforeDoAction before calling it.
     */
    private fun setEco(item: Boolean) = viewModel.sendIntent(UserSettingContract.Intent.SetEco(item))

    /**
     * These setters use the default no-op errorBlock, since the dialog values have no widget state
     * to roll back.
     */
    private fun setWater(item: Int) = checkBeforeDoAction {
        viewModel.sendIntent(UserSettingContract.Intent.SetWater(item))
    }

    private fun setHeatLock(item: Boolean) = checkBeforeDoAction {
        viewModel.sendIntent(UserSettingContract.Intent.SetHeatLock(item))
    }

    private fun setTemperateUpper(item: Int) = checkBeforeDoAction {
        viewModel.sendIntent(UserSettingContract.Intent.SetTemperateUpper(item))
    }

    private fun setTemperateLower(item: Int) = checkBeforeDoAction {
        viewModel.sendIntent(UserSettingContract.Intent.SetTemperateLower(item))
    }

    private fun setTemperateFixed(item: Int) = checkBeforeDoAction {
        viewModel.sendIntent(UserSettingContract.Intent.SetTemperateFixed(item))
    }


    companion object {
        @JvmStatic
        fun jump(context: Context, productKey: String) {
            // The bundle may be null, in which case the activity is started without extras.
            val bundle = StoveMoreActivity.createBundle(productKey) {
                arrayOf(ProductKey to productKey)
            }
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so
            // only that branch adds it.
            if (context is Activity) {
                val intent = Intent(context, UserSettingActivity::class.java)
                bundle?.let { intent.putExtras(bundle) }
                context.startActivity(intent)
            } else {
                val intent = Intent(context, UserSettingActivity::class.java)
                bundle?.let { intent.putExtras(bundle) }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }


        private const val ProductKey: String = "product_key"
        private const val Title: String = "用户设定"
        /**
         * Minimum gap in degrees required between the heating upper and lower limits.
         */
        private const val OFFSET: Int = 10
        private const val UNIT_TEMP: String = "°C"
        private const val UNIT_WATER: String = "L"
    }

}
