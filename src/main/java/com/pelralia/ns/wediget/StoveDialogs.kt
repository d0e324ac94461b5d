/*
 * Builds and immediately shows four non-cancelable stove reminder dialogs, each inflated from its
 * own layout through createDialog. Each method returns the shown AlertDialog, wires the left
 * button to close it and the right button to the caller's alert callback, and routes dismissal to
 * the dismiss callback. The click listeners read the dialog through a local variable, which is
 * assigned once createDialog returns and before the user can tap.
 */
package com.pelralia.ns.wediget

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pelralia.ns.R

object StoveDialogs {
    /**
     * 保养提醒
     *
     */
    fun alertBaoYang(
        activity: Activity,
        msg: String,
        dismiss: () -> Unit = {},
        alert: () -> Unit = {}
    ): AlertDialog {
        // Starts as null and is filled by the trailing also call; the listeners only run after
        // show, by which time it holds this dialog.
        var dialogRef: AlertDialog? = null
        return createDialog(
            activity, R.layout.view_dialog_confirm_stove_baoyang,
            { setCancelable(false) },
            { view ->
                view.findViewById<TextView>(R.id.tv_01).apply { setText(msg) }
                view.findViewById<TextView>(R.id.dialog_left).setOnClickListener {
                    // Dismissing here also fires the dismiss listener set below, so the caller
                    // learns of a left-button close.
                    dialogRef?.dismiss()
                }
                view.findViewById<TextView>(R.id.dialog_right).setOnClickListener {
                    // The dialog stays open after this; closing it is left to the caller, for
                    // example through the returned dialog.
                    alert()
                }
            }
        ).apply {
            // Set on the built dialog, so it also runs when the caller dismisses the returned
            // dialog directly.
            setOnDismissListener { dismiss() }
            show()
        }.also { dialogRef = it }
    }

    /**
     * 补水提醒
     *
     */
    fun alertBushui(
        activity: Activity,
        dismiss: () -> Unit = {},
        alert: () -> Unit = {}
    ): AlertDialog {
        var dialogRef: AlertDialog? = null
        return createDialog(
            activity, R.layout.view_dialog_confirm_stove_bushui,
            { setCancelable(false) },
            { view ->
                view.findViewById<TextView>(R.id.tv_01).run {
                    // The format string receives the fixed value 0.9f; String.format uses the
                    // default locale, so the decimal separator follows the device settings.
                    setText(String.format(context.getString(R.string.tips_bushui), 0.9f))
                }
                view.findViewById<TextView>(R.id.dialog_left).setOnClickListener {
                    dialogRef?.dismiss()
                }
                view.findViewById<TextView>(R.id.dialog_right).setOnClickListener {
                    alert()
                }
            }
        ).apply {
            setOnDismissListener { dismiss() }
            show()
        }.also { dialogRef = it }
    }

    /**
     * 设备防冻提醒
     *
     */
    fun alertFangdong(
        activity: Activity,
        dismiss: () -> Unit = {},
        alert: () -> Unit = {}
    ): AlertDialog {
        var dialogRef: AlertDialog? = null
        return createDialog(
            activity, R.layout.view_dialog_confirm_stove_fangdong,
            { setCancelable(false) },
            { view ->
                view.findViewById<TextView>(R.id.dialog_left).setOnClickListener {
                    dialogRef?.dismiss()
                }
                view.findViewById<TextView>(R.id.dialog_right).setOnClickListener {
                    alert()
                }
            }
        ).apply {
            setOnDismissListener { dismiss() }
            show()
        }.also { dialogRef = it }
    }

    /**
     * 故障提醒
     *
     */
    fun alertError(
        activity: Activity,
        msg: String,
        dismiss: () -> Unit = {},
        alert: () -> Unit = {}
    ): AlertDialog {
        var dialogRef: AlertDialog? = null
        return createDialog(
            activity, R.layout.view_dialog_confirm_stove_error,
            { setCancelable(false) },
            { view ->
                view.findViewById<TextView>(R.id.dialog_msg).setText(msg)
                view.findViewById<TextView>(R.id.dialog_left).setOnClickListener {
                    dialogRef?.dismiss()
                }
                view.findViewById<TextView>(R.id.dialog_right).setOnClickListener {
                    alert()
                }
            }
        ).apply {
            setOnDismissListener { dismiss() }
            show()
        }.also { dialogRef = it }
    }
}
