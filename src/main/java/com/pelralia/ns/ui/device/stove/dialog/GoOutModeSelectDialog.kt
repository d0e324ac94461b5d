/*
 * Bottom-sheet dialog for picking the go-out mode of a stove: "close" or mode 01. It reads a
 * GoOutData from its arguments, highlights the matching row through refreshWithMode, and reports
 * taps as intents to the StoveAdvanceViewModel it shares with the host activity. Choosing a row
 * stores the new open value, sends it, and dismisses. The timing action sends its own intent and
 * leaves the dialog open. Window size, gravity and animation are set at creation and again on each
 * resume.
 */
package com.pelralia.ns.ui.device.stove.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels

import com.pelralia.ns.R
import com.pelralia.ns.base.BaseDialogFragment
import com.pelralia.ns.ui.device.stove.data.GoOutData
import com.pelralia.ns.ui.device.stove.data.getCheckHour
import com.pelralia.ns.ui.device.stove.mvi.StoveAdvanceViewModel
import com.pelralia.ns.ui.device.stove.mvi.StoveContract

/**
 * @packageName com.pelralia.ns.ui.device.stove.dialog
 * @className GoOutModeSelectDialog
 */
class GoOutModeSelectDialog(
    layoutResId: Int = R.layout.view_dialog_go_out_mode
) : BaseDialogFragment(layoutResId) {
    companion object {
        /**
         * Bundle key under which newInstance stores the GoOutData and initialize reads it back.
         */
        private const val MODE = "_mode-"

        fun newInstance(mode: GoOutData): GoOutModeSelectDialog {
            return GoOutModeSelectDialog().also {
                it.arguments = bundleOf(MODE to mode)
            }
        }
    }

    /**
     * Working selection; each tap replaces it with a copy carrying the new open flag instead of
     * changing the passed object.
     */
    private var mMode: GoOutData = GoOutData()

    /**
     * Scoped to the host activity, so intents sent here reach the same view model as the stove
     * screen behind the dialog.
     */
    private val viewModel: StoveAdvanceViewModel by activityViewModels()

    /**
     * Dialog features are requested before super inflates the layout; the transparent
     * ColorDrawable lets the layout's own background show through.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)

            window?.run {
                setBackgroundDrawable(ColorDrawable(0))
                setWindowAnimations(R.style.Dialog_Bottom_Style)
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initialize() {
        super.initialize()

        // Falls back to a default GoOutData when the dialog was built without newInstance and has
        // no arguments.
        mMode = arguments?.getParcelable(MODE) ?: GoOutData()

        // With no view, no click listeners are attached and nothing is drawn.
        val root = view ?: return

        val viewModeClose = root.findViewById<View>(R.id.timing_content_mode_close)
        val viewMode01 = root.findViewById<View>(R.id.timing_content_mode_01)

        val tvSetMode01 = root.findViewById<TextView>(R.id.timing_action_set_mode_01)

        viewModeClose.setOnClickListener {
            mMode = mMode.copy(open = 0)
            refreshWithMode(mMode)

            viewModel.sendIntent(StoveContract.Intent.SetGoOutFromDialog(mMode.copy(open = 0)))
            dismiss()
        }
        viewMode01.setOnClickListener {
            mMode = mMode.copy(open = 1)
            refreshWithMode(mMode)

            viewModel.sendIntent(StoveContract.Intent.SetGoOutFromDialog(mMode))
            dismiss()
        }
        // Unlike the two mode rows, this does not dismiss, so the dialog stays up while the timing
        // request is handled.
        tvSetMode01.setOnClickListener {
            viewModel.sendIntent(StoveContract.Intent.SetTimingFromDialog)
        }

        val tvClose = root.findViewById<View>(R.id.timing_action_close)
        tvClose.setOnClickListener { dismiss() }

        refreshWithMode(mMode)
    }

    private fun refreshWithMode(mode: GoOutData) {
        val root = view ?: return

        val viewModeClose = root.findViewById<View>(R.id.timing_content_mode_close)
        val ivModeClose = root.findViewById<ImageView>(R.id.timing_rb_mode_close)
        val tvModeClose = root.findViewById<TextView>(R.id.timing_mode_close)

        val viewMode01 = root.findViewById<View>(R.id.timing_content_mode_01)
        val ivMode01 = root.findViewById<ImageView>(R.id.timing_rb_mode_01)
        val tvModeDesc01 = root.findViewById<TextView>(R.id.timing_mode_desc)
        val tvMode01 = root.findViewById<TextView>(R.id.timing_mode_01)
        
        // The description embeds the hour count from getCheckHour on the current mode.
        tvModeDesc01.text = "外出${mode.getCheckHour()}小时"

        val checkedColor = root.resources.getColor(R.color.color_red_app)
        val normalColor = root.resources.getColor(R.color.text_333333)

        // Exactly one row shows as checked: open == 1 checks mode 01, and any other value, for
        // example 0 or 2, checks the close row.
        val isM01 = mode.open == 1
        updateModeClose(viewModeClose, ivModeClose, tvModeClose, checkedColor, normalColor, !isM01)
        updateModeM1(viewMode01, ivMode01, tvMode01, checkedColor, normalColor, isM01)
    }

    /**
     * Checked rows get the selected background, the filled checkbox and the red app colour.
     * Unchecked rows get the normal background and the grey text colour.
     */
    private fun updateModeClose(
        target: View, icon: ImageView, label: TextView,
        @ColorInt colorSel: Int,
        @ColorInt colorNor: Int,
        checked: Boolean
    ) {
        target.setBackgroundResource(if (checked) R.drawable.bg_dialog_timing_sel else R.drawable.bg_dialog_timing_nor)
        icon.setImageResource(if (checked) R.drawable.common_icon_checkbox_s else R.drawable.common_icon_checkbox_n)
        label.setTextColor(if (checked) colorSel else colorNor)
    }

    /**
     * Applies the same styling rules to the mode 01 row.
     */
    private fun updateModeM1(
        target: View, icon: ImageView, label: TextView,
        @ColorInt colorSel: Int,
        @ColorInt colorNor: Int,
        checked: Boolean
    ) {
        target.setBackgroundResource(if (checked) R.drawable.bg_dialog_timing_sel else R.drawable.bg_dialog_timing_nor)
        icon.setImageResource(if (checked) R.drawable.common_icon_checkbox_s else R.drawable.common_icon_checkbox_n)
        label.setTextColor(if (checked) colorSel else colorNor)
    }

    override fun onDestroy() {
        super.onDestroy()
        val v = view
    }


    /**
     * Runs on every resume, keeping the window full width and anchored to the bottom edge to match
     * the bottom animation style.
     */
    override fun onResume() {
        super.onResume()
        dialog?.window?.run {
            this.attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
        }
    }
}
