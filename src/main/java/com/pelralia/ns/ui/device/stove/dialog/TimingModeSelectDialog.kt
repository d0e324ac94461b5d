/*
 * Shows a dialog where the user picks how the stove's timing runs: close, M1 or M2. The starting
 * mode arrives as an int in the arguments and initialize decodes it into mMode. refreshWithMode
 * then paints the three rows from mMode and from the heating mode in the activity-scoped view
 * model's device state; an automatic heating mode always shows the close row selected. A row click
 * updates mMode, repaints, sends an intent, waits 250 ms and dismisses, while the set links send
 * Skip2SetTiming intents without closing. onCreateView and onResume shape the window as a
 * full-width panel at the bottom of the screen.
 */
package com.pelralia.ns.ui.device.stove.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.pelralia.ns.R
import com.pelralia.ns.base.BaseDialogFragment
import com.pelralia.ns.ui.device.stove.data.HeatingMode
import com.pelralia.ns.ui.device.stove.data.TimingBlock
import com.pelralia.ns.ui.device.stove.data.TimingUIMode
import com.pelralia.ns.ui.device.stove.data.tslGetter
import com.pelralia.ns.ui.device.stove.mvi.StoveAdvanceViewModel
import com.pelralia.ns.ui.device.stove.mvi.StoveContract

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Building the dialog through newInstance puts the starting mode in the arguments; a dialog built
 * with the plain constructor has no arguments and starts as CLOSE.
 */
class TimingModeSelectDialog(resId: Int = R.layout.view_dialog_timing) : BaseDialogFragment(resId) {

    /**
     * The mode last picked in this dialog. It starts as CLOSE, is overwritten from the arguments
     * in initialize and again by each row click. It decides which row refreshWithMode highlights
     * when heating is not automatic.
     */
    private var mMode = TimingUIMode.CLOSE

    /**
     * Scoped to the host activity, so intents sent here reach the same StoveAdvanceViewModel
     * instance the activity holds, and deviceFlow reflects that shared device state.
     */
    private val viewModel: StoveAdvanceViewModel by activityViewModels()

    companion object {

        // Bundle key for the starting mode; newInstance writes it and initialize reads it, so both
        // must keep using this constant.
        private const val MODE = "_mode-"

        fun newInstance(
            mode: TimingUIMode
        ): TimingModeSelectDialog {
            return TimingModeSelectDialog().apply {
                // The enum is stored as an int code: 0 for CLOSE, 1 for M1 and 2 for M2.
                // initialize reverses this mapping, so a new TimingUIMode value needs a case in
                // both places.
                arguments = bundleOf(
                    MODE to when (mode) {
                        TimingUIMode.CLOSE -> 0
                        TimingUIMode.M1 -> 1
                        TimingUIMode.M2 -> 2
                    }
                )
            }
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window is configured before super inflates the layout, because requestWindowFeature
        // has to be called before content is added; the transparent background drops the default
        // dialog frame so only the layout's own background shows.
        dialog?.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setWindowAnimations(R.style.Dialog_Bottom_Style)
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initialize() {
        super.initialize()

        // Bundle.getInt returns 0 for a missing key, and any code other than 1 or 2 falls to
        // CLOSE, so absent and unknown arguments both open the dialog with CLOSE.
        val mode = arguments?.getInt(MODE) ?: 0
        mMode = when (mode) {
            1 -> TimingUIMode.M1
            2 -> TimingUIMode.M2
            else -> TimingUIMode.CLOSE
        }

        // Listeners are attached only when the fragment view exists; with a null view no row
        // responds to clicks.
        view?.let { root ->
            val laClose = root.findViewById<View>(R.id.timing_content_mode_close)
            val ivClose = root.findViewById<ImageView>(R.id.timing_rb_mode_close)
            val tvClose = root.findViewById<TextView>(R.id.timing_mode_close)

            val laMode1 = root.findViewById<View>(R.id.timing_content_mode_01)
            val ivRadioM1 = root.findViewById<ImageView>(R.id.timing_rb_mode_01)
            val tvModeM1 = root.findViewById<TextView>(R.id.timing_mode_01)
            val ivSetM1 = root.findViewById<ImageView>(R.id.timing_iv_set_mode_01)
            val tvActionSetM1 = root.findViewById<TextView>(R.id.timing_action_set_mode_01)
            root.findViewById<View>(R.id.timing_v_set_mode_01)

            val laMode2 = root.findViewById<View>(R.id.timing_content_mode_02)
            val ivRadioM2 = root.findViewById<ImageView>(R.id.timing_rb_mode_02)
            val tvModeM2 = root.findViewById<TextView>(R.id.timing_mode_02)
            val ivSetM2 = root.findViewById<ImageView>(R.id.timing_iv_set_mode_02)
            val tvActionSetM2 = root.findViewById<TextView>(R.id.timing_action_set_mode_02)
            root.findViewById<View>(R.id.timing_v_set_mode_02)

            // Choosing close does not send StartSelectedTimingMode; it asks the view model to
            // switch heating to AUTO. The repaint runs before that intent, so it still reads the
            // device state from before the switch.
            laClose.setOnClickListener {
                lifecycleScope.launch {
                    mMode = TimingUIMode.CLOSE
                    refreshWithMode(mMode)
                    viewModel.sendIntent(
                        StoveContract.Intent.StartSetHeatingMode(
                            HeatingMode.AUTO
                        )
                    )
                    // The coroutine runs in the fragment's lifecycleScope, so this 250 ms pause
                    // keeps the new highlight visible before dismiss, and it is cancelled if the
                    // fragment is destroyed first.
                    delay(250)
                    dismiss()
                }
            }

            // Same sequence as the close row, but the choice goes out through setMode as a
            // timing-mode selection; the M2 row below does the same with M2.
            laMode1.setOnClickListener {
                lifecycleScope.launch {
                    mMode = TimingUIMode.M1
                    refreshWithMode(mMode)
                    setMode(mMode)
                    delay(250)
                    dismiss()
                }
            }

            laMode2.setOnClickListener {
                lifecycleScope.launch {
                    mMode = TimingUIMode.M2
                    refreshWithMode(mMode)
                    setMode(mMode)
                    delay(250)
                    dismiss()
                }
            }

            // Sends the M1 timing intent with a default TimingBlock; unlike the row clicks, the
            // dialog stays open and mMode is unchanged.
            tvActionSetM1.setOnClickListener {
                viewModel.sendIntent(StoveContract.Intent.Skip2SetTimingForM1(TimingBlock()))
            }

            tvActionSetM2.setOnClickListener {
                viewModel.sendIntent(StoveContract.Intent.Skip2SetTimingForM2(TimingBlock()))
            }

            // Dismisses without sending any intent, so the device keeps whatever mode it already
            // has.
            root.findViewById<View>(R.id.timing_action_close).setOnClickListener {
                dismiss()
            }
        }
        // Paints the starting state after the listeners are in place; until a row is clicked this
        // is the only repaint.
        refreshWithMode(mMode)

    }

    /**
     * Wraps the chosen mode in StartSelectedTimingMode for the activity-scoped view model; only
     * the M1 and M2 row clicks call it.
     */
    private fun setMode(mode: TimingUIMode) {
        viewModel.sendIntent(StoveContract.Intent.StartSelectedTimingMode(mode))
    }

    /**
     * Looks up every view again from the root on each call, so it behaves the same from initialize
     * and from a click coroutine; it does nothing when view is null.
     */
    private fun refreshWithMode(mode: TimingUIMode) {
        view?.let { root ->
            val laClose = root.findViewById<View>(R.id.timing_content_mode_close)
            val ivClose = root.findViewById<ImageView>(R.id.timing_rb_mode_close)
            val tvClose = root.findViewById<TextView>(R.id.timing_mode_close)

            val laMode1 = root.findViewById<View>(R.id.timing_content_mode_01)
            val ivRadioM1 = root.findViewById<ImageView>(R.id.timing_rb_mode_01)
            val tvModeM1 = root.findViewById<TextView>(R.id.timing_mode_01)
            val ivSetM1 = root.findViewById<ImageView>(R.id.timing_iv_set_mode_01)
            val tvActionSetM1 = root.findViewById<TextView>(R.id.timing_action_set_mode_01)
            root.findViewById<View>(R.id.timing_v_set_mode_01)

            val laMode2 = root.findViewById<View>(R.id.timing_content_mode_02)
            val ivRadioM2 = root.findViewById<ImageView>(R.id.timing_rb_mode_02)
            val tvModeM2 = root.findViewById<TextView>(R.id.timing_mode_02)
            val ivSetM2 = root.findViewById<ImageView>(R.id.timing_iv_set_mode_02)
            val tvActionSetM2 = root.findViewById<TextView>(R.id.timing_action_set_mode_02)
            root.findViewById<View>(R.id.timing_v_set_mode_02)

            // Selected labels use the app red and unselected labels the dark grey; both are
            // resolved from resources on every repaint.
            val colorSelected = root.resources.getColor(R.color.color_red_app)
            val colorUnSelected = root.resources.getColor(R.color.text_333333)
            val textColorM = root.resources.getColor(R.color.text_999999)


            // Without a device state the heating mode counts as automatic
            val autoHeating = (viewModel.deviceFlow.value?.let {
                it.tslGetter()
            }?.tryGetStovePropertyHeatingMode() ?: HeatingMode.AUTO.mode) == HeatingMode.AUTO.mode

            // Automatic heating overrides mMode: the close row is highlighted and both timing rows
            // cleared. For example, with mMode set to M1 and a device heating mode equal to
            // AUTO.mode, close shows selected and M1 does not.
            if (autoHeating) {
                updateModeClose(
                    laClose,
                    ivClose,
                    tvClose,
                    colorSelected,
                    colorUnSelected,
                    true
                )
                updateModeM1(
                    laMode1,
                    ivRadioM1,
                    tvModeM1,
                    colorSelected,
                    colorUnSelected,
                    false
                )
                updateModeM2(
                    laMode2,
                    ivRadioM2,
                    tvModeM2,
                    colorSelected,
                    colorUnSelected,
                    false
                )
                return
            }
            // Reached only when autoHeating is false, so exactly one row gets selected set to
            // true, picked by mode.
            when (mode) {
                TimingUIMode.CLOSE -> {
                    updateModeClose(
                        laClose,
                        ivClose,
                        tvClose,
                        colorSelected,
                        colorUnSelected,
                        true
                    )

                    updateModeM1(
                        laMode1,
                        ivRadioM1,
                        tvModeM1,
                        colorSelected,
                        colorUnSelected,
                        false
                    )

                    updateModeM2(
                        laMode2,
                        ivRadioM2,
                        tvModeM2,
                        colorSelected,
                        colorUnSelected,
                        false
                    )

                }
                TimingUIMode.M1 -> {
                    updateModeClose(
                        laClose,
                        ivClose,
                        tvClose,
                        colorSelected,
                        colorUnSelected,
                        false
                    )

                    // autoHeating is false at this point, so !autoHeating evaluates to true and M1
                    // becomes the selected row.
                    updateModeM1(
                        laMode1,
                        ivRadioM1,
                        tvModeM1,
                        colorSelected,
                        colorUnSelected,
                        !autoHeating
                    )

                    updateModeM2(
                        laMode2,
                        ivRadioM2,
                        tvModeM2,
                        colorSelected,
                        colorUnSelected,
                        false
                    )

                }
                TimingUIMode.M2 -> {
                    updateModeClose(
                        laClose,
                        ivClose,
                        tvClose,
                        colorSelected,
                        colorUnSelected,
                        false
                    )

                    updateModeM1(
                        laMode1,
                        ivRadioM1,
                        tvModeM1,
                        colorSelected,
                        colorUnSelected,
                        false
                    )

                    // Likewise true here, which selects the M2 row.
                    updateModeM2(
                        laMode2,
                        ivRadioM2,
                        tvModeM2,
                        colorSelected,
                        colorUnSelected,
                        !autoHeating
                    )

                }

            }
        }
    }

    /**
     * Styles the close row. The container gets the sel or nor background, the radio ImageView the
     * checked or unchecked checkbox icon, and the label the selected or unselected color.
     */
    private fun updateModeClose(
        laClose: View,
        ivClose: ImageView,
        tvClose: TextView,
        colorSelected: Int,
        colorUnSelected: Int,
        selected: Boolean
    ) {
        // Inside with, the unqualified setImageResource applies to ivClose; the other two calls
        // name their views explicitly.
        with(ivClose) {
            laClose.setBackgroundResource(if (selected) R.drawable.bg_dialog_timing_sel else R.drawable.bg_dialog_timing_nor)
            setImageResource(if (selected) R.drawable.common_icon_checkbox_s else R.drawable.common_icon_checkbox_n)
            tvClose.setTextColor(if (selected) colorSelected else colorUnSelected)
        }
    }

    /**
     * Same styling as updateModeClose, applied to the M1 row; here the parameters named ivClose
     * and tvClose hold the M1 radio and label.
     */
    private fun updateModeM1(
        laM1: View,
        ivClose: ImageView,
        tvClose: TextView,
        colorSelected: Int,
        colorUnSelected: Int,
        selected: Boolean
    ) {
        with(ivClose) {
            laM1.setBackgroundResource(if (selected) R.drawable.bg_dialog_timing_sel else R.drawable.bg_dialog_timing_nor)
            setImageResource(if (selected) R.drawable.common_icon_checkbox_s else R.drawable.common_icon_checkbox_n)
            tvClose.setTextColor(if (selected) colorSelected else colorUnSelected)
        }
    }

    /**
     * Same styling for the M2 row, with ivClose and tvClose holding the M2 radio and label.
     */
    private fun updateModeM2(
        laM2: View,
        ivClose: ImageView,
        tvClose: TextView,
        colorSelected: Int,
        colorUnSelected: Int,
        selected: Boolean
    ) {
        with(ivClose) {
            laM2.setBackgroundResource(if (selected) R.drawable.bg_dialog_timing_sel else R.drawable.bg_dialog_timing_nor)
            setImageResource(if (selected) R.drawable.common_icon_checkbox_s else R.drawable.common_icon_checkbox_n)
            tvClose.setTextColor(if (selected) colorSelected else colorUnSelected)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        view?.let {
            it
        }
    }

    /**
     * Window attributes are applied here, once the dialog window exists, and they are applied
     * again on every resume.
     */
    override fun onResume() {
        super.onResume()
        val dialog = dialog
        dialog?.let {
            it.window?.run {
                val params = attributes
                // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the dialog spans the screen width
                // and is only as tall as its content.
                params.width = -1
                params.height = -2
                // Anchors the window to the bottom edge of the screen, centred horizontally.
                params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                attributes = params
            }
        }
    }

}
