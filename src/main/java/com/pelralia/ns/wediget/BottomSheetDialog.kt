/*
 * Shows a confirm/cancel dialog pinned to the bottom of the screen. newInstance stores the
 * message, the button labels and the two callbacks on a new instance. onCreateView sets up the
 * dialog window before the content view is built. initialize copies the stored values into the
 * inflated views and wires the buttons. onResume stretches the window across the screen width and
 * anchors it to the bottom, and onDestroy swaps the callbacks for no-ops.
 */
package com.pelralia.ns.wediget

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseDialogFragment

class BottomSheetDialog(resId: Int) : BaseDialogFragment(resId) {
    /**
     * newInstance uses this no-argument constructor, so this default layout must contain the three
     * TextView ids that initialize looks up.
     */
    constructor() : this(R.layout.view_dialog_bottom_sheet)

    /**
     * These values are only copied into the views in initialize, so changing a label after that
     * does not update the screen.
     */
    var msg = ""
    var confirm = ""
    var cancel = ""
    /**
     * The click listeners read these properties when the click happens, so assigning a new lambda
     * later still takes effect.
     */
    var confirmAction: () -> Unit = {}
    var cancelAction: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Android requires requestWindowFeature to be called before the content view is set, which
        // is why this runs before super.onCreateView.
        dialog?.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.run {
                // ColorDrawable(0) is fully transparent, so only the layout's own background is
                // visible.
                setBackgroundDrawable(ColorDrawable(0))
                setWindowAnimations(R.style.Dialog_Bottom_Style)
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initialize() {
        super.initialize()
        view?.apply {

            findViewById<TextView>(R.id.bottom_dialog_msg).text = msg

            findViewById<TextView>(R.id.bottom_dialog_confirm).apply {
                text = confirm
                // Neither button dismisses the dialog itself, so an action that should close it
                // has to do so.
                setOnClickListener { confirmAction() }
            }

            findViewById<TextView>(R.id.bottom_dialog_cancel).apply {
                text = cancel
                setOnClickListener { cancelAction() }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Replacing the callbacks with empty lambdas stops this fragment from holding on to
        // whatever the caller's lambdas captured.
        confirmAction = {}
        cancelAction = {}

        view?.apply {
            findViewById<TextView>(R.id.bottom_dialog_confirm).setOnClickListener(null)
            findViewById<TextView>(R.id.bottom_dialog_cancel).setOnClickListener(null)
        }
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.apply {
            // Window attributes are reapplied on every resume: full width, height fitted to the
            // content, gravity bottom-centre.
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            attributes = params
        }
    }

    companion object {

        /**
         * Both actions default to doing nothing, but cancel comes after confirmAction, so a caller
         * that skips confirmAction has to pass cancel by name.
         */
        fun newInstance(
            msg: String,
            confirm: String,
            confirmAction: () -> Unit = {},
            cancel: String,
            cancelAction: () -> Unit = {}
            ): BottomSheetDialog {
            return BottomSheetDialog()
                    .apply {
                        this.msg = msg
                        this.confirm = confirm
                        this.confirmAction = confirmAction
                        this.cancel = cancel
                        this.cancelAction = cancelAction
                    }
        }
    }
}
