/*
 * Shows a small, centred, transparent loading dialog with an optional message. Options go into the
 * fragment arguments in newInstance, are read back in onCreate, and are applied when
 * onCreateDialog builds the AlertDialog. onResume then sizes and places its window. The title
 * TextView is kept so updateMsg can change the text later. The TextView and the onDismiss callback
 * are both cleared in onDestroy.
 */
package com.pelralia.ns.wediget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import com.pelralia.ns.R
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.dp2px

/**
 * 加载中弹窗
 */
class LoadingDialog : AppCompatDialogFragment() {

    companion object {

        private const val MSG = "msg"
        private const val CANCEL = "cancel"
        private const val CANCEL_OUTSIDE = "cancel_outside"

        fun newInstance(
            msg: String,
            cancel: Boolean = false,
            cancelOutside: Boolean = false
        ): LoadingDialog {
            // Options are kept in arguments, so a fragment the system recreates still has them.
            return LoadingDialog().apply {
                arguments = bundleOf(
                    MSG to msg,
                    CANCEL to cancel,
                    CANCEL_OUTSIDE to cancelOutside
                )
            }
        }
    }

    private var msg = ""

    /**
     * 可否点击返回键取消
     */
    private var cancel = false

    /**
     * 可否触摸外部取消
     */
    private var cancelOutside = false

    /**
     * Runs from the fragment's onDismiss. It is set back to null in onDestroy, so a recreated
     * fragment needs it set again.
     */
    var onDismiss: (() -> Unit)? = null

    private var tvTitle: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the defaults stay: an empty message, and no cancelling by back key or
        // by touching outside.
        arguments?.let {
            msg = it.getString(MSG) ?: ""
            cancel = it.getBoolean(CANCEL)
            cancelOutside = it.getBoolean(CANCEL_OUTSIDE)
        }
    }

    /**
     * 更新提示信息
     */
    fun updateMsg(msg: String) {
        // Does nothing before onCreateDialog has found the view or after onDestroy. A blank msg
        // hides the title rather than showing empty text.
        tvTitle?.let {
            if (msg.isBlank()) {
                it.visibility = View.GONE
            } else {
                it.text = msg
                it.visibility = View.VISIBLE
            }
            it.invalidate()
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val view =
            LayoutInflater.from(requireActivity()).inflate(R.layout.view_dialog_loading, null, false)
        tvTitle = view.findViewById<TextView>(R.id.dialog_title).apply {
            if (msg.isBlank()) {
                visibility = View.GONE
            } else {
                text = msg
                visibility = View.VISIBLE
            }
        }
        view.requestLayout()
        // The key listener returns !cancel. So while cancel is false it consumes every key event,
        // the back key included.
        val dialog = builder.setView(view)
            .setCancelable(cancel)
            .setOnKeyListener { _, _, _ ->
                !cancel
            }
            .setOnCancelListener {
                LogUtil.i("onCancel", "LoadingDialog")
            }
            .setOnDismissListener {
                LogUtil.i("onDismiss", "LoadingDialog")
            }
            .create()
        dialog.setCanceledOnTouchOutside(cancelOutside)
        dialog.setOnShowListener {
            LogUtil.i("onShow", "LoadingDialog")
        }
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        onDismiss = null
        tvTitle = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogUtil.i("onDismiss f", "LoadingDialog")
        onDismiss?.invoke()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        LogUtil.i("onCancel f", "LoadingDialog")
    }

    override fun onResume() {
        super.onResume()
        // Only runs once a dialog with a window exists. Otherwise the layout is left unchanged.
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = it.attributes
            lp.dimAmount = 0f
            // The width copies the height, which gives a square of dialog_size. A y of -40dp lifts
            // the dialog 40dp above the centre. Zero dim leaves the screen behind it as it is.
            lp.height = resources.getDimension(R.dimen.dialog_size).toInt()
            lp.width = lp.height
            lp.y = -dp2px(requireContext(), 40f)
            lp.gravity = Gravity.CENTER
            it.attributes = lp
        }
    }

    override fun onStart() {
        super.onStart()
    }
}
