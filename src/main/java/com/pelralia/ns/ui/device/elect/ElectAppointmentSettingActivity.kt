/*
 * Lets the user choose a start and end time of day, a Cycle or Once mode and an on/off checkbox
 * for an appointment, then sends it as an Add or Edit intent to an MQTT-backed view model.
 * initialize sets up the title bar, pickers and mode buttons, reads the add flag from the launch
 * intent and, when editing, fills the UI from the passed Appointment. Tapping the title's right
 * text runs beforeAction, which reads the pickers, rejects an end time that is not after the
 * start, and builds or copies an Appointment. Results come back through the view model's effect
 * flow. Add success always closes the screen, Edit success closes it only when its data is true,
 * and Add or Edit failures show a dialog. mMode is shared state: the mode buttons and refreshUi
 * set it, refreshMode paints it and beforeAction reads it.
 */
package com.pelralia.ns.ui.device.elect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.ActionParamState
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.viewbinding.ActivityViewBindingProperty
import com.pelralia.ns.base.viewbinding.findRootView
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.databinding.ActivityElectAppointmentSettingBinding
import com.pelralia.ns.ui.common.initTitlesWithRightText
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.elect.mvx.ElectAppointmentViewModel
import com.pelralia.ns.ui.device.elect.mvx.ElectAppointmentViewModelForMqtt
import com.pelralia.ns.ui.device.vm.AddFailException
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import com.pelralia.ns.util.time2str
import com.pelralia.ns.wediget.alertAppointmentMode
import com.pelralia.ns.wediget.dialogAlertMsg
import com.pelralia.ns.wediget.picker.WheelPicker
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.launchIn

class ElectAppointmentSettingActivity(resId: Int = R.layout.activity_elect_appointment_setting) :
    BaseActivity(resId) {

    /**
     * Bound lazily from the activity's root view on first access, so it is only usable once the
     * content view from resId exists.
     */
    private val binding: ActivityElectAppointmentSettingBinding by ActivityViewBindingProperty<ComponentActivity, ActivityElectAppointmentSettingBinding> { activity ->
        ActivityElectAppointmentSettingBinding.bind(findRootView(activity))
    }
    /**
     * Scoped to this activity through viewModels, so the same instance survives configuration
     * changes and keeps emitting effects.
     */
    private val viewModel by viewModels<ElectAppointmentViewModelForMqtt>()

    /**
     * Starts as Cycle and changes only through the two mode buttons or refreshUi when an existing
     * appointment is loaded.
     */
    private var mMode: Appointment.Mode = Appointment.Mode.Cycle
    /**
     * Chooses between the Add and Edit branches in beforeAction.
     */
    private var mAdd: Boolean = true
    /**
     * Set only in edit mode; if it stays null there, beforeAction's copy is null and nothing is
     * sent.
     */
    private var mAppointment: Appointment? = null

    override fun initialize() {
        super.initialize()

        // The left title action closes the screen without saving; the right "complete" action
        // submits through beforeAction.
        initTitlesWithRightText(
            { text = context.getString(R.string.appointment_setting) },
            { text = context.getString(R.string.complete) },
            { finish() },
            { beforeAction() })

        // Safe calls make product null when there is no current stove device, and the default
        // cycle label is then kept.
        val product = DeviceStore.current.currentStoveDevice?.device?.parseProduct()
        if (product == ElectHeaterProduct) {
            findViewById<TextView>(R.id.tv_appointment_cycle).text = "预约加热"
        }

        binding.apply {
            // The pickers must be filled before refreshUi runs, because refreshUi selects
            // positions inside these lists.
            initPicker(pickerStartHour, true)
            initPicker(pickerStartMin, false)
            initPicker(pickerEndHour, true)
            initPicker(pickerEndMin, false)

            // Does nothing; the checkbox's own checked state is read later in beforeAction.
            cbAppointmentCycle.setOnClickListener {

            }

            tvAppointmentModeCycle.setOnClickListener {
                mMode = Appointment.Mode.Cycle
                refreshMode(mMode)
            }

            tvAppointmentModeOnce.setOnClickListener {
                mMode = Appointment.Mode.Once
                refreshMode(mMode)
            }

            // Both the mode label and the once icon open the same explanatory dialog.
            tvAppointmentMode.setOnClickListener {
                descAlertMode()
            }

            ivAppointmentModeOnce.setOnClickListener {
                descAlertMode()
            }

            // Paints the default Cycle mode; in edit mode refreshUi repaints it with the loaded
            // appointment's mode.
            refreshMode(mMode)
        }

        // A null extras bundle gives true, but a bundle without the key gives false through
        // Bundle.getBoolean; jump always writes the key.
        mAdd = intent.extras?.getBoolean(ACTION) ?: true
        if (!mAdd) {
            // If no appointment was passed, this is null and refreshUi leaves the defaults in
            // place.
            mAppointment = intent.extras?.getParcelable(APPOINTMENT_SETTING)
            refreshUi(mAppointment)
        }

        // Effects are collected only after the UI is set up, so handlers can use the binding and
        // finish safely.
        initViewModel(viewModel)
    }

    private fun initViewModel(vm: ElectAppointmentViewModelForMqtt) {
        // flowWithLifecycle collects only while the lifecycle is at least STARTED, and launchIn
        // ties the job to lifecycleScope so it is cancelled on destroy.
        vm.effect.flowWithLifecycle(this.lifecycle)
            .onEach {
                when (it) {
                    is ElectAppointmentViewModel.Effect.AddEffect -> {
                        // Idle, Start and Progress are ignored here; only the end states change
                        // the screen.
                        when (val state = it.state) {
                            is ActionParamState.Idle -> {

                            }
                            is ActionParamState.Start -> {

                            }
                            is ActionParamState.Progress -> {

                            }
                            is ActionParamState.Completed -> {
                                dismissLoading()
                            }
                            is ActionParamState.Success -> {
                                // Add success always closes the screen, unlike Edit, which also
                                // checks the returned flag.
                                finish()
                            }
                            is ActionParamState.Fail -> {
                                // An AddFailException may carry an appointment; when present, it
                                // is passed to the dialog overload together with the message.
                                when (state.cause) {
                                    is AddFailException -> {
                                        val appointment = (state.cause as AddFailException).appointment
                                        if (appointment != null) {
                                            dialogAlertMsg(this, state.msg, appointment)
                                        } else {
                                            dialogAlertMsg(this, state.msg)
                                        }
                                    }
                                    else -> {
                                        dialogAlertMsg(this, state.msg)
                                    }
                                }
                            }
                        }
                    }

                    is ElectAppointmentViewModel.Effect.EditEffect -> {
                        when (val state = it.state) {
                            is ActionParamState.Idle -> {

                            }
                            is ActionParamState.Start -> {

                            }
                            is ActionParamState.Progress -> {

                            }
                            is ActionParamState.Completed -> {
                                dismissLoading()
                            }
                            is ActionParamState.Success -> {
                                // Edit success closes the screen only when the returned Boolean is
                                // true; otherwise the user stays on it.
                                if (state.data) {
                                    finish()
                                }
                            }
                            is ActionParamState.Fail -> {
                                when (state.cause) {
                                    is AddFailException -> {
                                        val appointment = (state.cause as AddFailException).appointment
                                        if (appointment != null) {
                                            dialogAlertMsg(this, state.msg, appointment)
                                        } else {
                                            dialogAlertMsg(this, state.msg)
                                        }
                                    }
                                    else -> {
                                        dialogAlertMsg(this, state.msg)
                                    }
                                }
                            }
                        }
                    }

                    is ElectAppointmentViewModel.Effect.DeleteEffect -> {
                        // Delete effects only dismiss loading on Completed, and list effects are
                        // not handled by this screen at all.
                        when (val state = it.state) {
                            is ActionParamState.Idle -> {

                            }
                            is ActionParamState.Start -> {

                            }
                            is ActionParamState.Progress -> {

                            }
                            is ActionParamState.Completed -> {
                                dismissLoading()
                            }
                            is ActionParamState.Success -> {

                            }
                            is ActionParamState.Fail -> {

                            }
                        }
                    }

                    is ElectAppointmentViewModel.Effect.ListEffect -> {
                        when (val state = it.state) {
                            is ActionParamState.Idle -> {
                            }
                            is ActionParamState.Start -> {
                            }
                            is ActionParamState.Progress -> {
                            }
                            is ActionParamState.Completed -> {
                            }
                            is ActionParamState.Success -> {
                            }
                            is ActionParamState.Fail -> {
                            }
                        }
                    }
                }
            }
            .launchIn(this.lifecycleScope)
    }

    private fun descAlertMode() {
        alertAppointmentMode(this, getString(R.string.desc_mode_appointment))
    }

    /**
     * A null appointment changes nothing. Picker positions equal the values, because every list
     * starts at 00 with step 1.
     */
    private fun refreshUi(appointment: Appointment?) {
        if (appointment != null) {
            binding.apply {
                pickerStartHour.setSelectedItemPosition(appointment.startHour)
                pickerStartMin.setSelectedItemPosition(appointment.startMin)
                pickerEndHour.setSelectedItemPosition(appointment.endHour)
                pickerEndMin.setSelectedItemPosition(appointment.endMin)
                mMode = appointment.mode
                refreshMode(mMode)
                cbAppointmentCycle.isChecked = appointment.open
            }
        }
    }

    private fun refreshMode(mode: Appointment.Mode) {
        binding.apply {
            // Uses the theme-less Resources.getColor overload for both colors.
            val colorBlack = resources.getColor(R.color.color_text_h1)
            val colorRed = resources.getColor(R.color.color_red_app_80)
            // Any mode other than Cycle or Once leaves both buttons as they were.
            if (mode == Appointment.Mode.Cycle) {
                tvAppointmentModeOnce.setTextColor(colorBlack)
                tvAppointmentModeOnce.setBackgroundResource(R.drawable.bg_title_mode_un_selected)

                tvAppointmentModeCycle.setTextColor(colorRed)
                tvAppointmentModeCycle.setBackgroundResource(R.drawable.bg_title_mode_selected)
            } else if (mode == Appointment.Mode.Once) {
                tvAppointmentModeOnce.setTextColor(colorRed)
                tvAppointmentModeOnce.setBackgroundResource(R.drawable.bg_title_mode_selected)

                tvAppointmentModeCycle.setTextColor(colorBlack)
                tvAppointmentModeCycle.setBackgroundResource(R.drawable.bg_title_mode_un_selected)
            }
        }
    }

    /**
     * Public because it is passed to the title bar as the right-text action.
     */
    fun beforeAction() {
        binding.apply {
            // Positions map straight to values, for example position 7 on the hour picker is 07
            // and position 45 on a minute picker is 45.
            val startHour = pickerStartHour.currentItemPosition
            val startMin = pickerStartMin.currentItemPosition
            val endHour = pickerEndHour.currentItemPosition
            val endMin = pickerEndMin.currentItemPosition
            val cycle = cbAppointmentCycle.isChecked
            LogUtil.i("beforeAction $startHour:$startMin - $endHour:$endMin ,cycle=$cycle mode=$mMode,", "setting")

            // Stops before any intent is sent; checkParams has already shown the toast.
            if (!checkParams(startHour, startMin, endHour, endMin)) {
                return
            }

            if (mAdd) {
                // A fresh appointment takes the MAC from the current device and the open state
                // from the checkbox.
                val appointment = Appointment(
                    mac = CurrentDeviceManager.requestDevice().mac,
                    open = cycle,
                    startHour = startHour,
                    startMin = startMin,
                    endHour = endHour,
                    endMin = endMin,
                    mode = mMode,
                )
                viewModel.sendIntent(ElectAppointmentViewModel.Intent.Add(appointment))
            } else {
                // copy keeps every other field of the loaded appointment and overwrites only the
                // MAC, the times, the mode and open.
                val appointment = mAppointment?.copy(
                    mac = CurrentDeviceManager.requestDevice().mac,
                    startHour = startHour,
                    startMin = startMin,
                    endHour = endHour,
                    endMin = endMin,
                    mode = mMode,
                    open = cycle
                )
                if (appointment != null) {
                    viewModel.sendIntent(ElectAppointmentViewModel.Intent.Edit(appointment, false))
                }
            }
        }
    }

    private fun checkParams(startHour: Int, startMin: Int, endHour: Int, endMin: Int): Boolean {
        if (!validate2HourMin(startHour, startMin, endHour, endMin)) {
            // Shown for both equal and earlier end times, since validate2HourMin requires a
            // strictly later end.
            toast("结束时间不得小于开始时间")
            return false
        }
        return true
    }

    // Fills the picker with "00".."23" for hours or "00".."59" for minutes
    private fun initPicker(picker: WheelPicker, hour: Boolean) {
        val list = mutableListOf<String>()
        // The range is inclusive, giving 24 hour entries (0..23) or 60 minute entries (0..59),
        // each formatted by time2str.
        for (h in 0..(if (hour) 23 else 59)) {
            list.add(time2str(h))
        }
        picker.data = list
        picker.itemStringTextDes = ""
        picker.itemTextColor = picker.resources.getColor(R.color.color_text_h3)
        picker.itemTextSize = picker.resources.getDimension(R.dimen.text_h24).toInt()
        picker.selectedItemTextColor = picker.resources.getColor(R.color.color_text_h1)
        picker.setIndicatorColor(picker.resources.getColor(R.color.color_divider))
        // Cyclic pickers wrap, so scrolling past 23 or 59 returns to 00.
        picker.isCyclic = true
        picker.setIndicatorSize(3)
    }

    /**
     * Compares minutes since midnight, for example 08:30 is 510 and 09:00 is 540, so that range
     * passes; equal times fail, and a range such as 22:00 to 06:00 (1320 against 360) is rejected,
     * so overnight spans are not allowed.
     */
    private fun validate2HourMin(oldHour: Int, oldMin: Int, hour: Int, min: Int): Boolean {
        return oldHour * 60 + oldMin < hour * 60 + min
    }

    companion object {
        private const val ACTION = "action"
        private const val APPOINTMENT_SETTING = "appointment_setting"

        /**
         * Always writes both extras; appointment may be null, as it is for adds, and is then
         * stored as a null parcelable.
         */
        fun jump(context: Context, add: Boolean, appointment: Appointment? = null) {
            val bundle = bundleOf(APPOINTMENT_SETTING to appointment, ACTION to add)
            // An Activity context can start the screen directly; any other context needs
            // FLAG_ACTIVITY_NEW_TASK, because there is no task to join.
            if (context is Activity) {
                val intent = Intent(context, ElectAppointmentSettingActivity::class.java)
                bundle.let { intent.putExtras(it) }
                context.startActivity(intent)
            } else {
                val intent = Intent(context, ElectAppointmentSettingActivity::class.java)
                bundle.let { intent.putExtras(it) }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}
