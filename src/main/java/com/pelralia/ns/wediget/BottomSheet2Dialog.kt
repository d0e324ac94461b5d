/*
 * Shows a dialog at the bottom of the screen with up to two action rows and a cancel row, each
 * with its own label and click callback. newInstance stores the labels and callbacks as plain
 * properties. onCreateView styles the dialog window before handing off to the base class.
 * initialize binds the labels and listeners, and onResume stretches the window to full width at
 * the bottom. onDestroy swaps the callbacks for empty lambdas and detaches the listeners, so the
 * dialog holds no caller code after it is gone.
 */
package com.pelralia.ns.wediget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseDialogFragment

class BottomSheet2Dialog(resId: Int = R.layout.view_dialog_bottom_sheet_2) :
    BaseDialogFragment(resId) {

    /**
     * A blank top or bottom label (empty or whitespace only) hides that row in initialize, but the
     * cancel row is shown even when its label is blank.
     */
    var topText: String = ""
    var bottomText: String = ""
    var cancel: String = ""
    var topAction: () -> Unit = {}
    var bottomAction: () -> Unit = {}
    var cancelAction: () -> Unit = {}

    companion object {
        /**
         * Values are set as properties after construction rather than through fragment arguments,
         * so they live only on this instance.
         */
        fun newInstance(
            top: String,
            topAction: () -> Unit = {},
            bottom: String,
            bottomAction: () -> Unit = {},
            cancel: String,
            cancelAction: () -> Unit = {}
        ): BottomSheet2Dialog {
            return BottomSheet2Dialog().apply {
                this.topText = top
                this.topAction = topAction
                this.bottomText = bottom
                this.bottomAction = bottomAction
                this.cancel = cancel
                this.cancelAction = cancelAction
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requestWindowFeature must come before the dialog's content is set, which is why the
        // window is configured here rather than once the view exists.
        dialog?.apply {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.setCancelable(true)
            this.setCanceledOnTouchOutside(true)
            window?.apply {
                // A transparent window background removes the default dialog frame, so only the
                // inflated layout is drawn.
                this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                this.setWindowAnimations(R.style.Dialog_Bottom_Style)
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initialize() {
        super.initialize()
        view?.apply {
            // The shared divider action_line is hidden when either row is blank. For example, with
            // top "Camera" and bottom "" the divider is gone, so it shows only when both actions
            // are present.
            if (topText.isBlank()) {
                this.findViewById<TextView>(R.id.action_top).visibility = View.GONE
                this.findViewById<View>(R.id.action_line).visibility = View.GONE
            } else {
                this.findViewById<TextView>(R.id.action_top).apply {
                    this.text = topText
                    this.setOnClickListener {
                        topAction()
                    }
                }
            }
            if (bottomText.isBlank()) {
                this.findViewById<TextView>(R.id.action_bottom).visibility = View.GONE
                this.findViewById<View>(R.id.action_line).visibility = View.GONE
            } else {
                this.findViewById<TextView>(R.id.action_bottom).apply {
                    this.text = bottomText
                    this.setOnClickListener {
                        bottomAction()
                    }
                }
            }
            this.findViewById<TextView>(R.id.action_cancel).apply {
                this.text = cancel
                this.setOnClickListener {
                    cancelAction()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        topAction = {}
        bottomAction = {}
        cancelAction = {}
        // Clearing the listeners as well means no view keeps a reference to the callbacks that
        // were passed in.
        view?.apply {
            this.findViewById<TextView>(R.id.action_bottom).setOnClickListener(null)
            this.findViewById<TextView>(R.id.action_top).setOnClickListener(null)
            this.findViewById<TextView>(R.id.action_cancel).setOnClickListener(null)
        }
    }

    override fun onResume() {
        super.onResume()
        dialog?.apply {
            window?.apply {
                // The window's current params are edited and then assigned back, since changes to
                // the window's params take effect only through that assignment.
                this.attributes = with(this.attributes) {
                    this.width = MATCH_PARENT
                    this.height = WRAP_CONTENT
                    this.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    this
                }
            }
        }
    }

}
