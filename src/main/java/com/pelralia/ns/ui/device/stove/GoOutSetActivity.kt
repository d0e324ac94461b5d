/*
 * Lets the user pick a duration of 1 to 24 hours on a wheel picker and save it for the current
 * stove. On initialize it builds the views, preselects 8, subscribes to the view model's effect
 * and hour flows, and then asks the view model to load the timing for the current device. The view
 * model's hourState drives the picker position. Tapping the right title button sends SetHour with
 * the picked hour. A SetEffect.Success hands that timing's outModeTime back to the caller as a
 * RESULT_OK extra under HOUR.
 */
package com.pelralia.ns.ui.device.stove

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.clicks
import com.pelralia.ns.ui.device.stove.data.getOutModeTime
import com.pelralia.ns.ui.device.stove.data.outModeTime
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel
import com.pelralia.ns.ui.device.stove.mvi.TimingContract
import com.pelralia.ns.ui.device.stove.mvi.TimingViewModel
import com.pelralia.ns.wediget.picker.WheelPicker
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class GoOutSetActivity(resId: Int = R.layout.activity_mode_go_out) : BaseActivity(resId) {
    private val viewModel: TimingViewModel by viewModels()

    companion object {
        // Extra key used both in the launching intent and in the result intent.
        const val HOUR: String = "_hour_"

        // The picker range is MIN..MAX, and item position p stands for hour p + 1.
        private const val MIN = 1
        private const val MAX = 24

        fun createIntent(activity: FragmentActivity, hour: Int) =
            Intent(activity, GoOutSetActivity::class.java).apply {
                val bundle = bundleOf(HOUR to hour)
                putExtras(bundle)
            }

        private fun createBundle(hour: Int) = bundleOf(HOUR to hour)

        // Puts the hour under HOUR in a RESULT_OK intent and finishes the given activity.
        private fun returnResult(activity: FragmentActivity, hour: Int) {
            val bundle = createBundle(hour)
            activity.setResult(Activity.RESULT_OK, Intent().apply { putExtras(bundle) })
            activity.finish()
        }
    }

    override fun initialize() {
        super.initialize()

        initView()
        // Shows a default of 8 hours (position 7) until hourState emits a loaded value.
        refreshSelect(8)
        initViewModes()

        lifecycleScope.launch { loadData() }
    }

    private fun loadData() {
        // Falls back to an empty mac when no current stove device is set.
        val mac = StoveViewModel.currentStoveDeviceX.currentStoveDevice?.device?.mac ?: ""

        viewModel.sendIntent(TimingContract.Intent.LoadTiming(mac))
    }

    private fun initViewModes() {
        // flowWithLifecycle collects only while the activity is at least STARTED. Load and set
        // effects share one loading indicator and toast any failure message.
        viewModel.effect.flowWithLifecycle(lifecycle).onEach {
            when (it) {
                is TimingContract.Effect.LoadEffect.Fail -> toast(it.msg)
                TimingContract.Effect.LoadEffect.Complete -> dismissLoading()
                TimingContract.Effect.LoadEffect.Start -> showLoading()
                is TimingContract.Effect.LoadEffect.Success -> {
                }
                is TimingContract.Effect.SetEffect.Fail -> toast(it.msg)
                TimingContract.Effect.SetEffect.Complete -> dismissLoading()
                TimingContract.Effect.SetEffect.Start -> showLoading()
                is TimingContract.Effect.SetEffect.Success -> {
                    // Returns the saved timing's hour, not the picker position.
                    returnResult(this, it.timing.outModeTime)
                    finish()
                }
            }
        }.launchIn(lifecycleScope)

        // Each emitted hour moves the picker through refreshSelect.
        viewModel.hourState.flowWithLifecycle(lifecycle).onEach {
            refreshSelect(it)
        }.launchIn(lifecycleScope)
    }

    private fun initView() {
        refreshTitle("外出时间设置")

        (findViewById(R.id.iv_title_back) as View).clicks()
            .onEach { finish() }.launchIn(lifecycleScope)

        val pickerHour = findViewById<WheelPicker>(R.id.picker_hour)

        (findViewById(R.id.tv_right) as View).clicks()
            .onEach {
                // Converts the zero-based position to an hour, so position 7 sends 8.
                val hour = pickerHour.currentItemPosition + 1
                viewModel.sendIntent(TimingContract.Intent.SetHour(hour))
            }.launchIn(lifecycleScope)

        initPicker(pickerHour)
    }

    private fun initPicker(pickerView: WheelPicker) {
        // Items are "1" to "24", which matches the position-to-hour mapping used when reading and
        // setting.
        pickerView.data = (MIN..MAX).map { it.toString() }

        pickerView.itemStringTextDes = ""
        pickerView.itemTextColor = pickerView.resources.getColor(R.color.color_text_h3)
        pickerView.itemTextSize = pickerView.resources.getDimension(R.dimen.text_h24).toInt()

        pickerView.selectedItemTextColor = pickerView.resources.getColor(R.color.color_red_app)
        pickerView.indicatorColor = pickerView.resources.getColor(R.color.color_divider)

        pickerView.isCyclic = false
        pickerView.indicatorSize = 5
    }

    private fun refreshSelect(hour: Int) {
        val pickerHour = findViewById<WheelPicker>(R.id.picker_hour)
        // Inverse of the save mapping, so hour 8 selects position 7.
        pickerHour.setSelectedItemPosition(hour - 1)
    }

    private fun refreshTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
        // Labels the right title button, which initView wires to SetHour.
        findViewById<TextView>(R.id.tv_right).text = "保存"
    }
}
