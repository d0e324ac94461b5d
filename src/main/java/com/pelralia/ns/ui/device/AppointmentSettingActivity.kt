/*
 * Provides the screen for adding or editing one appointment time window for the current device.
 * jump starts it with an add flag and an optional Appointment in the extras, and initialize reads
 * them back, filling the pickers and mode buttons in edit mode. Four cyclic wheel pickers hold
 * start and end hour and minute, two text buttons choose the mode and a checkbox sets the open
 * flag. Saving goes through beforeAction, which checks that the start is before the end and then
 * sends an Add or Edit intent to the view model. The add and edit flows show loading, close the
 * screen on a true result and show an alert on failure.
 */
package com.pelralia.ns.ui.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.consumeWhenCreated
import com.pelralia.ns.base.displayMsg
import com.pelralia.ns.base.viewbinding.ActivityViewBindingProperty
import com.pelralia.ns.base.viewbinding.findRootView
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.databinding.ActivityAppointmentSettingBinding
import com.pelralia.ns.ui.common.initTitlesWithRightText
import com.pelralia.ns.ui.device.vm.AddFailException
import com.pelralia.ns.ui.device.vm.AppointmentSettingViewModel
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.util.time2str
import com.pelralia.ns.wediget.dialogAlertMsg
import com.pelralia.ns.wediget.picker.WheelPicker

class AppointmentSettingActivity(resId: Int = R.layout.activity_appointment_setting) : BaseActivity(resId) {

    private val binding by ActivityViewBindingProperty { ActivityAppointmentSettingBinding.bind(findRootView(it)) }
    private val viewModel by viewModels<AppointmentSettingViewModel>()

    /**
     * Set only in edit mode. Its copy keeps every field that the screen does not edit.
     */
    private var mAppointment: Appointment? = null
    /**
     * Default is add mode. Edit mode needs an explicit false in the extras.
     */
    private var mAdd: Boolean = true
    /**
     * The selected mode. The mode buttons and refreshUi update it, and beforeAction reads it.
     */
    private var mMode: Appointment.Mode = Appointment.Mode.Cycle

    companion object {
        private const val ACTION = "action"
        private const val APPOINTMENT_SETTING = "appointment_setting"

        /**
         * A context that is not an Activity has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
         * needed there. A null appointment is stored as a null extra.
         */
        fun jump(context: Context, add: Boolean, appointment: Appointment? = null) {
            val bundle = bundleOf(APPOINTMENT_SETTING to appointment, ACTION to add)
            if (context is Activity) {
                val intent = Intent(context, AppointmentSettingActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
            } else {
                val intent = Intent(context, AppointmentSettingActivity::class.java)
                intent.putExtras(bundle)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    override fun initialize() {
        super.initialize()
        // beforeAction is passed here as a method reference. It is the only place in this class
        // that starts an add or an edit.
        initTitlesWithRightText({ text = context.getString(R.string.appointment_setting) },
            { text = context.getString(R.string.complete) }, { finish() }, this::beforeAction)

        // Hour pickers get 24 items and minute pickers get 60. Item position therefore equals the
        // time value, and both refreshUi and beforeAction rely on that.
        binding.pickerStartHour.initPicker(true)
        binding.pickerStartMin.initPicker(false)
        binding.pickerEndHour.initPicker(true)
        binding.pickerEndMin.initPicker(false)

        binding.cbAppointmentCycle.setOnClickListener {

        }

        binding.tvAppointmentModeCycle.setOnClickListener { mMode = Appointment.Mode.Cycle; refreshMode(mMode) }
        binding.tvAppointmentModeOnce.setOnClickListener { mMode = Appointment.Mode.Once; refreshMode(mMode) }
        // With no extras, null != false gives true, so the screen opens in add mode. Only a stored
        // false selects edit.
        mAdd = intent.extras?.getBoolean(ACTION) != false
        if (!mAdd) {
            // If no Appointment was passed, mAppointment stays null. refreshUi then returns early,
            // and saving sends nothing.
            mAppointment = (intent.extras?.getParcelable<Appointment>(APPOINTMENT_SETTING))
            refreshUi(mAppointment)
        }
        initViewModel()
    }

    private fun initViewModel() {
        // Runs onSuccess's finish only when the result data is true. A false result leaves the
        // screen open after loading is dismissed.
        viewModel.addFlow.consumeWhenCreated(this) {
            onStart {
                showLoading()
            }
            onSuccess {
                if (it.data) {
                    finish()
                }
            }
            onFail {
                val cause = it.cause
                // When the failure cause is an AddFailException that carries an appointment, that
                // appointment goes to the alert. Otherwise a time-range hint is appended to the
                // message.
                if (cause is AddFailException && cause.appointment != null) {
                    dialogAlertMsg(this@AppointmentSettingActivity, "${it.displayMsg}", cause.appointment)
                } else {
                    dialogAlertMsg(this@AppointmentSettingActivity, "${it.displayMsg} 请检查预约时间段")
                }
            }
            onCompleted {
                dismissLoading()
            }
        }
        // Handled the same way as addFlow, so a change to one usually belongs in both.
        viewModel.editFlow.consumeWhenCreated(this) {
            onStart {
                showLoading()
            }
            onSuccess {
                if (it.data) {
                    finish()
                }
            }
            onFail {
                val cause = it.cause
                if (cause is AddFailException && cause.appointment != null) {
                    dialogAlertMsg(this@AppointmentSettingActivity, "${it.displayMsg}", cause.appointment)
                } else {
                    dialogAlertMsg(this@AppointmentSettingActivity, "${it.displayMsg} 请检查预约时间段")
                }
            }
            onCompleted {
                dismissLoading()
            }
        }
    }


    private fun refreshUi(appointment: Appointment?) {
        if (appointment == null) return
        // Positions are used directly as values, which works because each picker lists 0 upward in
        // order.
        binding.pickerStartHour.selectedItemPosition = appointment.startHour
        binding.pickerStartMin.selectedItemPosition = appointment.startMin
        binding.pickerEndHour.selectedItemPosition = appointment.endHour
        binding.pickerEndMin.selectedItemPosition = appointment.endMin
        // mMode must also be updated, or saving would send the default Cycle instead of the loaded
        // mode.
        mMode = appointment.mode
        refreshMode(appointment.mode)
        binding.cbAppointmentCycle.isChecked = appointment.open
    }

    /**
     * Only Cycle and Once are handled. Any other mode leaves both buttons as they were.
     */
    private fun refreshMode(mode: Appointment.Mode) {
        val colorDefault = this.resources.getColor(R.color.color_text_h1)
        val colorSelected = this.resources.getColor(R.color.color_red_app_80)
        if (mode == Appointment.Mode.Cycle) {
            binding.tvAppointmentModeOnce.setTextColor(colorDefault)
            binding.tvAppointmentModeOnce.setBackgroundResource(R.drawable.bg_title_mode_un_selected)
            binding.tvAppointmentModeCycle.setTextColor(colorSelected)
            binding.tvAppointmentModeCycle.setBackgroundResource(R.drawable.bg_title_mode_selected)
        } else if (mode == Appointment.Mode.Once) {
            binding.tvAppointmentModeOnce.setTextColor(colorSelected)
            binding.tvAppointmentModeOnce.setBackgroundResource(R.drawable.bg_title_mode_selected)
            binding.tvAppointmentModeCycle.setTextColor(colorDefault)
            binding.tvAppointmentModeCycle.setBackgroundResource(R.drawable.bg_title_mode_un_selected)
        }
    }

    private fun beforeAction() {
        val startHour = binding.pickerStartHour.currentItemPosition
        val startMin = binding.pickerStartMin.currentItemPosition
        val endHour = binding.pickerEndHour.currentItemPosition
        val endMin = binding.pickerEndMin.currentItemPosition
        val cycle = binding.cbAppointmentCycle.isChecked
        LogUtil.i("beforeAction $startHour:$startMin - $endHour:$endMin ,cycle=$cycle mode=$mMode," , "setting")
        // An invalid range shows a toast and stops here without sending an intent.
        if (!checkParams(startHour, startMin, endHour, endMin)) return
        if (mAdd) {
            // The MAC is read from the current device at save time, in add mode and in edit mode.
            val mac = CurrentDeviceManager.requestDevice().mac
            val appointment = Appointment(mac = mac, startHour = startHour, startMin = startMin,
                endHour = endHour, endMin = endMin, open = cycle, mode = mMode)
            viewModel.sendIntent(AppointmentSettingViewModel.Intent.Add(appointment))
        } else {
            // In edit mode it overrides the loaded appointment's MAC as well.
            val appointment = mAppointment?.copy(mac = CurrentDeviceManager.requestDevice().mac, startHour = startHour, startMin = startMin,
                endHour = endHour, endMin = endMin, open = cycle, mode = mMode)
            if (appointment != null) {
                viewModel.sendIntent(AppointmentSettingViewModel.Intent.Edit(appointment))
            }
        }
    }


    private fun checkParams(startHour: Int, startMin: Int, endHour: Int, endMin: Int): Boolean {
        if (!validate2HourMin(startHour, startMin, endHour, endMin)) {
            toast("结束时间不得小于开始时间")
            return false
        }
        return true
    }

    private fun WheelPicker.initPicker(hour: Boolean) {
        // Labels for 0..23 or 0..59 are produced through time2str, one label per value.
        data = (0..(if (hour) 23 else 59)).map { time2str(it) }.toList()
        itemStringTextDes = ""
        itemTextColor = resources.getColor(R.color.color_text_h3)
        itemTextSize = resources.getDimension(R.dimen.text_h24).toInt()
        selectedItemTextColor = resources.getColor(R.color.color_text_h1)
        indicatorColor = resources.getColor(R.color.color_divider)
        // Cyclic scrolling wraps from the last item back to 0, for example from 59 to 00.
        isCyclic = true
        indicatorSize = 3
    }

    private fun validate2HourMin(oldHour: Int, oldMin: Int, hour: Int, min: Int): Boolean {
        // Compares minutes since midnight. For example, 8:30 gives 510 and 9:00 gives 540, which
        // is valid. Equal times are rejected, and so is a window that crosses midnight: 22:00 to
        // 06:00 gives 1320 against 360.
        return oldHour * 60 + oldMin < hour * 60 + min
    }

}
