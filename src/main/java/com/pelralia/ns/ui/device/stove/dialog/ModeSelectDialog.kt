/*
 * Shows a bottom-sheet dialog for choosing between the Winter and Summer stove modes. newInstance
 * stores the current mode as an integer code in the arguments, and initialize turns it back into a
 * StoveMode, wires the two option rows and the close button, and paints the selection through
 * refreshWithMode. Tapping an option repaints the highlight, waits 200 ms, sends Skip2SetStoveMode
 * to the activity-scoped view model, and then dismisses. onCreateView and onResume make the window
 * transparent, untitled, full-width and pinned to the bottom.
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
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseDialogFragment
import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveMode
import com.pelralia.ns.ui.device.stove.mvi.StoveAdvanceViewModel
import com.pelralia.ns.ui.device.stove.mvi.StoveContract
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *  模式选择
 */
class ModeSelectDialog(
    resId: Int = R.layout.view_dialog_mode
) : BaseDialogFragment(resId) {


    /**
     * The mode currently highlighted; it starts as Winter only until initialize overwrites it from
     * the arguments.
     */
    private var mMode: StoveMode = StoveMode.Winter

    /**
     * Scoped to the host activity, so the intent reaches the same view model as the screen that
     * opened the dialog.
     */
    private val viewModel: StoveAdvanceViewModel by activityViewModels()

    companion object {

        private const val MODE = "_mode-"

        fun newInstance(mode: StoveMode): ModeSelectDialog {
            return ModeSelectDialog().also {
                // Codes are Winter 2, Summer 3 and NAN 1, and they must match the decoding in
                // initialize, where 1 falls into the else branch and becomes NAN again.
                val value = when (mode) {
                    StoveMode.Winter -> {
                        2
                    }
                    StoveMode.Summer -> {
                        3
                    }
                    StoveMode.NAN -> {
                        1
                    }
                }
                // The mode goes into the arguments rather than a constructor parameter, so it
                // survives when the system recreates the fragment with the no-argument
                // constructor.
                it.arguments = bundleOf(
                    MODE to value
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requestWindowFeature must run before content is added, which is why this happens before
        // super inflates the layout.
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setWindowAnimations(R.style.Dialog_Bottom_Style)
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initialize() {
        super.initialize()

        // 获取当前的模式阐述
        val mode = arguments?.getInt(MODE)
        // A missing argument yields 0 from getInt, and null arguments yield null; both fall
        // through to NAN, so no row is highlighted. For example, newInstance(Summer) stores 3,
        // which decodes to Summer.
        mMode = when (mode) {
            2 -> {
                StoveMode.Winter
            }
            3 -> {
                StoveMode.Summer
            }
            else -> {
                StoveMode.NAN
            }
        }
        view?.also { v ->
            val mode01 = v.findViewById<View>(R.id.timing_content_mode_01)

            val mode02 = v.findViewById<View>(R.id.timing_content_mode_02)

            val close = v.findViewById<View>(R.id.timing_action_close)

            mode01.setOnClickListener {
                // Runs in lifecycleScope so the delay does not block the main thread; if the
                // fragment is destroyed within the 200 ms, the coroutine is cancelled and no
                // intent is sent.
                lifecycleScope.launch {
                    mMode = StoveMode.Winter
                    refreshWithMode(mMode)
                    // The pause lets the user see the new highlight before the dialog closes.
                    delay(200)
                    viewModel.sendIntent(StoveContract.Intent.Skip2SetStoveMode(StoveMode.Winter))
                    dismiss()
                }
            }
            mode02.setOnClickListener {
                lifecycleScope.launch {
                    mMode = StoveMode.Summer
                    refreshWithMode(mMode)
                    delay(200)
                    viewModel.sendIntent(StoveContract.Intent.Skip2SetStoveMode(StoveMode.Summer))
                    dismiss()
                }
            }
            // Closing sends no intent, so the stove mode stays unchanged.
            close.setOnClickListener {
                dismiss()
            }
        }

        // Paints the decoded starting mode once the listeners are set.
        refreshWithMode(mMode)
    }

    /**
     * Looks the views up again on every call and does nothing when the view is null.
     */
    private fun refreshWithMode(mode: StoveMode) {
        view?.apply {
            val mode01 = this.findViewById<View>(R.id.timing_content_mode_01)
            val rbMode01 = this.findViewById<ImageView>(R.id.timing_rb_mode_close)
            val tvMode01 = this.findViewById<TextView>(R.id.timing_mode_close)

            val mode02 = this.findViewById<View>(R.id.timing_content_mode_02)
            val rbMode02 = this.findViewById<ImageView>(R.id.timing_rb_mode_02)
            val tvMode02 = this.findViewById<TextView>(R.id.timing_mode_02)

            val checkColor = this.resources.getColor(R.color.color_red_app)
            val normalColor = this.resources.getColor(R.color.text_333333)
            // Winter and Summer each highlight exactly one row, while NAN clears both.
            when (mode) {
                StoveMode.Winter -> {
                    updateModeClose(mode01, rbMode01, tvMode01, checkColor, normalColor, true)
                    updateModeM1(mode02, rbMode02, tvMode02, checkColor, normalColor, false)
                }
                StoveMode.Summer -> {
                    updateModeClose(mode01, rbMode01, tvMode01, checkColor, normalColor, false)
                    updateModeM1(mode02, rbMode02, tvMode02, checkColor, normalColor, true)
                }
                StoveMode.NAN -> {
                    updateModeClose(mode01, rbMode01, tvMode01, checkColor, normalColor, false)
                    updateModeM1(mode02, rbMode02, tvMode02, checkColor, normalColor, false)
                }
            }
        }
    }

    /**
     * Switches the first row's background, checkbox icon and text colour together between the
     * selected and normal styles.
     */
    private fun updateModeClose(
        mode01: View,
        rbClose: ImageView,
        tvClose: TextView,
        checkColor: Int,
        normalColor: Int,
        isCheck: Boolean
    ) {
        mode01.setBackgroundResource(if (isCheck) R.drawable.bg_dialog_timing_sel else R.drawable.bg_dialog_timing_nor)
        rbClose.setImageResource(if (isCheck) R.drawable.common_icon_checkbox_s else R.drawable.common_icon_checkbox_n)
        tvClose.setTextColor(if (isCheck) checkColor else normalColor)
    }

    /**
     * Has the same body as updateModeClose but is applied to the second row.
     */
    private fun updateModeM1(
        mode02: View,
        rbM1: ImageView,
        tvM1: TextView,
        checkColor: Int,
        normalColor: Int,
        isCheck: Boolean
    ) {
        mode02.setBackgroundResource(if (isCheck) R.drawable.bg_dialog_timing_sel else R.drawable.bg_dialog_timing_nor)
        rbM1.setImageResource(if (isCheck) R.drawable.common_icon_checkbox_s else R.drawable.common_icon_checkbox_n)
        tvM1.setTextColor(if (isCheck) checkColor else normalColor)
    }

    override fun onDestroy() {
        super.onDestroy()
        view
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume so that the bottom-anchored, full-width size is set after the
        // window exists; assigning attributes back pushes the change to the window.
        dialog?.window?.apply {
            val params = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
            attributes = params
        }
    }

}
