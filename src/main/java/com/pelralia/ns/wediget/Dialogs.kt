/*
 * Builds the app's popup dialogs from layouts and shows them. createDialog is the base: it
 * inflates a layout, lets a callback wire the views and returns a dialog that is not yet shown.
 * The alert, confirm, list and appointment builders add title, message and button wiring on top of
 * it. The public helpers show the dialog and then store it in a local var that their button
 * lambdas read at click time, so a button can dismiss the dialog it sits in. Two suspend variants
 * turn a button press into a coroutine result and close the dialog if the coroutine is cancelled.
 */
package com.pelralia.ns.wediget

import android.app.Activity
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.ns.R
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.end
import com.pelralia.ns.data.model.start
import com.pelralia.ns.util.setTextStyle
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 *  设置补水时间过长
 *
 */
fun alertSetBuShuiTimeOut(
    activity: Activity,
    msg: String,
    alert: () -> Unit = {}
): AlertDialog {
    // The button lambda captures this before the dialog exists. It is filled in right after
    // show(), and a click can only come once the dialog is on screen, so the lambda reads the
    // assigned value.
    var dialog: AlertDialog? = null
    // Dismiss runs before the caller's callback, so alert() runs with the dialog already closing.
    return createAlertDialog(activity, "提示", msg,
        alertView = {},
        alert = {
            dialog?.dismiss()
            alert()
        }
    ).also {
        it.show()
        dialog = it
    }
}

/**
 *    弹出底部选择控件
 */
inline fun <reified T>alertWheelSelected(
    activity: FragmentActivity,
    title:String,
    desc:String,
    value: T,
    list: List<T>,
    noinline result: (BottomSheetWheelDialog<T>, T) -> Unit
) {
    // Shows a bottom-sheet picker under the fragment tag "alertWheelSelected". The result
    // callback's signature passes the sheet along with the picked value.
    BottomSheetWheelDialog.newInstance(
        title = title,
        desc = desc,
        value = value,
        list = list,
        result = result
    )
        .show(activity.supportFragmentManager, "alertWheelSelected")
}

/**
 * Suspends until a button on the offline dialog is pressed. It resumes with the dialog paired with
 * false for the left button or true for the right one, and each button resumes before it
 * dismisses.
 */
suspend fun alertDeviceOffLine(
    activity: FragmentActivity
) = suspendCancellableCoroutine<Pair<AlertDialog, Boolean>> { con ->
    var dialog: AlertDialog? = null
    // Closes the dialog if the activity is destroyed while the dialog is still up; every other
    // lifecycle event is ignored.
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_DESTROY -> dialog?.dismiss()
            else -> {}
        }
    }
    // The observer is added before the dialog is built, and the dismiss listener set below removes
    // it again.
    activity.lifecycle.addObserver(observer)
    dialogOffLine(activity, {
        // The dialog is already assigned here, because the click comes after show() and the
        // assignment in the also block.
        con.resume(dialog!! to false)
        dialog?.dismiss()
    }) {
        con.resume(dialog!! to true)
        dialog?.dismiss()
    }.also {
        // Removes the observer on every dismissal, whether it comes from a button, from ON_DESTROY
        // or from cancellation.
        it.setOnDismissListener { activity.lifecycle.removeObserver(observer) }
        it.show()
        dialog = it
    }
    // If the calling coroutine is cancelled, the dialog closes as well. This is registered after
    // the also block, so dialog is already set.
    con.invokeOnCancellation {
        dialog!!.dismiss()
    }
}

/**
 *  用户声明提示弹窗
 *
 */
fun configStatementDialog(
    activity: Activity,
    userAgreementBlock: () -> Unit,
    privacyPolicyBlock:()-> Unit,
    cancel:()-> Unit,
    confirm: () -> Unit
): AlertDialog {
    // Read by the confirm button's listener; it is assigned after show().
    var dialog: AlertDialog? = null
    return createDialog(activity,
        layoutRes = R.layout.view_dialog_confirm,
        initBuilder = { setCancelable(false) },
        initValue = { viewParent ->
            val human = activity.getString(R.string.login_user_statement_confirm)
            val humanName = activity.getString(R.string.login_user_agreement)
            val secret = activity.getString(R.string.login_privacy_policy)

            val tvMessage = viewParent.findViewById<TextView>(R.id.dialog_msg)
            setTextStyle(human, humanName, secret, null, tvMessage, userAgreementBlock, privacyPolicyBlock)
            viewParent.findViewById<View>(R.id.dialog_left).setOnClickListener {
                // Only the callback runs; this button does not dismiss the dialog.
                cancel()
            }
            viewParent.findViewById<View>(R.id.dialog_right).setOnClickListener {
                // Confirm runs first and then the dialog closes.
                confirm()
                dialog?.dismiss()
            }
        },
    ).also {
        // Together with setCancelable(false) on the builder, neither back nor an outside tap
        // closes the dialog, so only the buttons can end it.
        it.setCanceledOnTouchOutside(false)
        it.show()
        dialog = it
    }
}

/**
 *  supply update app message
 *
 */
fun confirmAppUpdateDialog(activity: Activity, msg: String, cancel: () -> Unit, confirm: () -> Unit) {
    // The dialog is not returned, so only its two buttons can close it.
    var dialog: AlertDialog? = null
    createDialog(activity,
        layoutRes = R.layout.view_dialog_confirm,
        initBuilder = { setCancelable(false) },
        initValue = { viewParent ->
            val left = activity.getString(R.string.app_update_left)
            val right = activity.getString(R.string.app_update_right)
            val title = activity.getString(R.string.app_update_title)
            viewParent.findViewById<TextView>(R.id.dialog_title).text = title
            viewParent.findViewById<TextView>(R.id.dialog_msg).text = msg
            viewParent.findViewById<TextView>(R.id.dialog_left).let { _left ->
                _left.text = left
                // Both buttons run their callback first and then dismiss.
                _left.setOnClickListener {
                    cancel()
                    dialog?.dismiss()
                }
            }
            viewParent.findViewById<TextView>(R.id.dialog_right).let { _right ->
                _right.text = right
                _right.setOnClickListener {
                    confirm()
                    dialog?.dismiss()
                }
            }
        },
    ).also {
        it.setCanceledOnTouchOutside(false)
        it.show()
        dialog = it
    }
}


/**
 * Suspends until a button is pressed: left resumes false, right resumes true, and the dialog is
 * dismissed after resuming.
 */
suspend fun suspendConfigStatementDialog(
    activity: Activity,
    userAgreementBlock: () -> Unit,
    privacyPolicyBlock:()-> Unit
) = suspendCancellableCoroutine<Boolean> { con ->
    var dialog: AlertDialog? = null
    createDialog(activity,
        layoutRes = R.layout.view_dialog_confirm,
        initBuilder = { setCancelable(false) },
        initValue = { viewParent ->
            val human = activity.getString(R.string.login_user_statement_confirm)
            val humanName = activity.getString(R.string.login_user_agreement)
            val secret = activity.getString(R.string.login_privacy_policy)

            val tvMessage = viewParent.findViewById<TextView>(R.id.dialog_msg)
            setTextStyle(human, humanName, secret, null, tvMessage, userAgreementBlock, privacyPolicyBlock)
            viewParent.findViewById<View>(R.id.dialog_left).setOnClickListener {
                con.resume(false)
                dialog?.dismiss()
            }
            viewParent.findViewById<View>(R.id.dialog_right).setOnClickListener {
                con.resume(true)
                dialog?.dismiss()
            }
        },
    ).also {
        it.setCanceledOnTouchOutside(false)
        it.show()
        dialog = it
        // Registered after show() and the assignment, so the non-null assertion finds the dialog.
        con.invokeOnCancellation {
            dialog!!.dismiss()
        }
    }
}


/**
 *  Stove打印数据时间显示异常确认提示弹窗
 *
 * @param activity
 * @param msg
 * @param alert
 */
fun dialogError(activity: Activity, msg: String, alert: () -> Unit = {}): AlertDialog {
    // The left button only dismisses. The right button calls alert and leaves the dialog open.
    var dialog: AlertDialog? = null
    return createDialog(activity,
        layoutRes = R.layout.view_dialog_confirm_stove_error,
        initValue = { view ->
            view.findViewById<TextView>(R.id.dialog_msg).setText(msg)
            view.findViewById<TextView>(R.id.dialog_left).setOnClickListener { dialog?.dismiss() }
            view.findViewById<TextView>(R.id.dialog_right).setOnClickListener { alert() }
        },
    ).also {
        it.show()
        dialog = it
    }
}

/**
 *
 *  预约组件，关闭重发送提醒弹窗
 * @param activity
 * @param msg
 * @param alert
 */
fun dialogAlertMsg(
    activity: Activity,
    msg: String,
    alert: () -> Unit = {}
): AlertDialog {
    // Built on the centered alert layout with a title from resources; the button dismisses first
    // and then calls alert.
    var dialog: AlertDialog? = null
    return createAlertDialogCommon(activity,
        title = activity.getString(R.string.appointment_setting),
        msg = msg,
        alertView = { /* nothing */},
        alert = {
            dialog?.dismiss()
            alert()
        }
    ).also {
        it.show()
        dialog = it
    }
}


/**
 *
 *  预约组件，关闭重发送提醒弹窗
 * @param activity
 * @param msg
 * @param alert
 */
fun alertAppointmentMode(
    activity: Activity,
    msg: String,
    alert: () -> Unit = {}
): AlertDialog {
    // Uses the plain alert layout; the button dismisses first and then calls alert.
    var dialog: AlertDialog? = null
    return createAlertDialog(activity,
        title = activity.getString(R.string.appointment_setting_mode),
        msg = msg,
        alertView = { /* nothing */ },
        alert = {
            dialog?.dismiss()
            alert()
        }
    ).also {
        it.show()
        dialog = it
    }
}


/**
 * Same as dialogAlertMsg but with a title supplied by the caller.
 */
fun alertCommon(
    activity: Activity,
    title: String,
    msg: String,
    alert: () -> Unit = {}
): AlertDialog {
    var dialog: AlertDialog? = null
    return createAlertDialogCommon(activity,
        title = title,
        msg = msg,
        alertView = { /* nothing */},
        alert = {
            dialog?.dismiss()
            alert()
        }
    ).also {
        it.show()
        dialog = it
    }
}


/**
 *   新版，预约设置错误提示显示
 * @param activity
 * @param msg
 * @param alert
 * @return
 */
fun dialogAlertMsg(
    activity: Activity,
    msg: String,
    appointment: Appointment,
    alert: () -> Unit = {}
): AlertDialog {
    var dialog: AlertDialog? = null
    // The empty title makes createAlertDialogForAppointment skip the title view, so the layout's
    // own title text stays.
    return createAlertDialogForAppointment(activity,
        title = "",
        msg = msg,
        appointment = appointment,
        alertView = { /* nothing */},
        alert = {
            dialog?.dismiss()
            alert()
        }
    ).also {
        it.show()
        it.window?.let { window ->
            val lp = window.attributes
            // The window is sized after show(). Width is 80% of the screen width and is truncated
            // by toInt: 1080 px gives 864, and 1079 px gives 863.2, so 863. Height wraps the
            // content, and the background dims by half.
            val width = activity.resources.displayMetrics.widthPixels * 0.8f
            lp.dimAmount = 0.5f
            lp.width = width.toInt()
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }
        dialog = it
    }
}

/**
 * Fixed offline message with four numbered checks. Neither button dismisses on its own, so
 * leftAction and rightAction must close the dialog, as alertDeviceOffLine does.
 */
fun dialogOffLine(
    activity: FragmentActivity,
    leftAction: () -> Unit,
    rightAction: () -> Unit
) = createConfirmDialog(
    activity,
    title = "设备已离线",
    msg = "1、设备是否上电；\n" +
            "2、设备连接的路由器是否正常工作；\n" +
            "3、设备是否与路由器距离过远；\n" +
            "4、是否修改了路由器名称或密码。",
    leftView = {
        // 离线弹窗中关闭按钮的文本
        it.text = "关闭"
    },
    leftAction = leftAction,
    rightView = {
        // 离线弹窗中返回首页按钮的文本
        it.text = "返回首页"
        it.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    },
    rightAction = rightAction
)

/**
 * Same two-button layout as dialogOffLine with a fixed title and message; here too the actions
 * have to do any dismissing.
 */
fun dialogTimeout(
    activity: FragmentActivity,
    leftAction: () -> Unit,
    rightAction: () -> Unit
) = createConfirmDialog(
    activity = activity,
    title = "设置卫浴超时",
    msg = "设置卫浴超时",
    leftView = {
        // 超时弹窗中关闭按钮的文本
        it.text = "关闭"
    },
    leftAction = leftAction,
    rightView = {
        // 超时弹窗中返回首页按钮的文本
        it.text = "返回首页"
        it.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    },
    rightAction = rightAction
)


/**
 *  可刷新列表编号,数据，选择
 *
 * @param T
 * @param activity  activity
 * @param title     列表Title
 * @param convert   列表项目显示文本回调
 * @param generateId 列表项目唯一id生成回调
 * @param adapterScope   RV.Adapter扩展
 * @param left      左侧按钮文本
 * @param leftAction  左侧按钮事件
 * @param right     右侧按钮文本
 * @param rightAction  右侧按钮事件
 */
fun <T> dialogList(
    activity: Activity,
    title: String,
    convert: (T) -> String,
    generateId: (T) -> String,
    adapterScope: DialogListAdapter<T>.() -> Unit,
    left: String = "",
    leftAction: () -> Unit,
    right: String = "",
    rightAction: (T) -> Unit
): AlertDialog {
    // Read by the left button's listener; it is assigned after show().
    var dialog: AlertDialog? = null
    return createDialog(activity,
        layoutRes = R.layout.view_dialog_list,
        initBuilder = { setCancelable(false) },
        initValue = { viewParent ->

            val rg_timeout_dialog = viewParent.findViewById<TextView>(R.id.dialog_right)
            rg_timeout_dialog.isEnabled = false
            rg_timeout_dialog.setTextColor(viewParent.resources.getColor(R.color.color_red_app_light))

            var selected: T? = null
            /** adapter */
            val adapter = viewParent.findViewById<RecyclerView>(R.id.dialog_rv).apply {
                // A LinearLayoutManager with default settings lays the items out as a vertical
                // list.
                layoutManager = LinearLayoutManager(activity)
                // Inside apply, this.adapter refers to the RecyclerView's adapter, so
                // notifyDataSetChanged redraws the list after each change in selection.
                adapter = DialogListAdapter(
                    onSelected = { item: T? ->
                        // remember the chosen item and allow confirming it. Stored before the
                        // check, so a null selection (a new list) also overwrites the previous one.
                        selected = item
                        if (item == null) {
                            // With no selection, confirm stays disabled in the lighter color, the
                            // same as the initial state set above.
                            rg_timeout_dialog.isEnabled = false
                            rg_timeout_dialog.setTextColor(viewParent.resources.getColor(R.color.color_red_app_light))
                        } else {
                            // A picked item enables confirm and switches it to the stronger color.
                            rg_timeout_dialog.isEnabled = true
                            rg_timeout_dialog.setTextColor(viewParent.resources.getColor(R.color.color_red_app_80))
                        }
                        this.adapter?.notifyDataSetChanged()
                    },
                    convertAction = convert,
                    generateId = generateId
                )
            }.adapter as DialogListAdapter<T>
            adapterScope(adapter)
            /** view */
            viewParent.findViewById<TextView>(R.id.dialog_title).text = title
            if (left.isNotEmpty()) {
                // Button texts are replaced only when they are non-empty, so the default empty
                // strings keep the layout's own labels.
                viewParent.findViewById<TextView>(R.id.dialog_left).text = left
            }
            if (right.isNotEmpty()) {
                viewParent.findViewById<TextView>(R.id.dialog_right).text = right
            }
            viewParent.findViewById<TextView>(R.id.dialog_left).setOnClickListener {
                // The left button runs its action and then dismisses.
                leftAction()
                dialog?.dismiss()
            }
            rg_timeout_dialog.setOnClickListener {

                // The right button never dismisses. It does nothing while nothing is selected;
                // otherwise it passes the current selection to rightAction.
                selected?.let { s -> rightAction(s) }
            }

        }
    ).also {
        it.show()
        dialog = it
    }
}


/**
 *  默认提示框
 *
 * @param activity
 * @param layoutRes  部局
 * @param initValue  初始化控件objct  api
 * @return AlertDialog
 */
fun createDialog(
    activity: Activity,
    @LayoutRes layoutRes: Int,
    initBuilder: AlertDialog.Builder.() -> Unit = {},
    initValue: (View) -> Unit,
    theme: Int = R.style.Common_Dialog
): AlertDialog {
    // The theme defaults to R.style.Common_Dialog.
    val builder = AlertDialog.Builder(activity, theme).apply {
        // Inflated with a null root, so the layout_ attributes on the layout's root view are not
        // applied at inflation.
        val dialogView = LayoutInflater.from(activity).inflate(layoutRes, null, false)
        // initValue wires the views before setView and initBuilder run, so initBuilder can still
        // change any builder setting.
        initValue(dialogView)
        setView(dialogView)
        initBuilder()
    }
    // Only create() is called; showing the dialog is left to the caller.
    return builder.create()
}

/**
 *  用户确认提示提告框
 *
 * @param activity
 * @return
 */
private fun createConfirmDialog(
    activity: Activity,
    initBuilder: AlertDialog.Builder.() -> Unit = {},
    initValue: (View) -> Unit
) = createDialog(activity,
    layoutRes = R.layout.view_dialog_confirm,
    initBuilder = initBuilder,
    initValue = initValue)

/**
 *  提示确认对话框
 *
 * @param activity
 * @param title
 * @param msg
 * @param leftView
 * @param leftAction
 * @param rightView
 * @param rightAction
 * @param initValue   可控view
 * @return
 */
fun createConfirmDialog(
    activity: Activity,
    title: CharSequence,
    msg: CharSequence,
    leftView: (TextView) -> Unit,
    leftAction: () -> Unit,
    rightView: (TextView) -> Unit,
    rightAction: () -> Unit,
    initValue: (View) -> Unit = {}
) = createConfirmDialogX(
    activity = activity,
    title = title,
    msg = msg,
    leftView = leftView,
    leftAction = leftAction,
    rightView = rightView,
    rightAction = rightAction,
    initValue = initValue
)

/**
 * Fills the title, message and both buttons of the confirm layout; the buttons only run their
 * actions and never dismiss. leftView and rightView style each button before its listener is set,
 * and initValue runs last so it can override anything set here.
 */
private fun createConfirmDialogX(
    activity: Activity,
    title: CharSequence,
    msg: CharSequence,
    leftView: (TextView) -> Unit,
    leftAction: () -> Unit,
    rightView: (TextView) -> Unit,
    rightAction: () -> Unit,
    initValue: (View) -> Unit = {},
    resId:Int = R.layout.view_dialog_confirm
) = createDialog(
    activity,
    layoutRes = R.layout.view_dialog_confirm,
    initBuilder = { },
    initValue = { view ->
        view.findViewById<TextView>(R.id.dialog_title).text = title
        if (msg.isNotEmpty()) {
            // An empty msg keeps whatever text the layout gives the message view.
            view.findViewById<TextView>(R.id.dialog_msg).text = msg
        }
        view.findViewById<TextView>(R.id.dialog_left).also {
            leftView(it)
            it.setOnClickListener { leftAction()}
        }
        view.findViewById<TextView>(R.id.dialog_right).also {
            rightView(it)
            it.setOnClickListener { rightAction() }
        }
        initValue(view)
    }
)

/**
 * Returns a new bottom sheet without showing it; both actions default to doing nothing.
 */
fun createBottomConfirmDialog(
    msg: String,
    confirm: String,
    confirmAction: () -> Unit = { /* nothing */ },
    cancel: String,
    cancelAction: () -> Unit = { /* nothing */ }
) = BottomSheetDialog.newInstance(msg, confirm, confirmAction, cancel, cancelAction)

/**
 *   对话框文本提示
 *
 * @param activity
 * @param title
 * @param msg
 * @param alertView
 * @param alert
 */
fun createAlertDialog(
    activity: Activity,
    title: String,
    msg: String,
    alertView: (View) -> Unit,
    alert: () -> Unit = {}
) = createDialog(activity,
    layoutRes = R.layout.view_dialog_alert,
    initBuilder = { },
    initValue = { view ->
        alertView(view)
        view.findViewById<TextView>(R.id.dialog_title).text = title
        view.findViewById<TextView>(R.id.dialog_msg).text = msg
        view.findViewById<View>(R.id.dialog_alert).setOnClickListener {
            // The button only calls alert. alertView ran before the title and message were set, so
            // those two texts replace anything it wrote to them.
            alert()
        }
    }
)

/**
 * Same wiring as createAlertDialog, but on the centered alert layout.
 */
fun createAlertDialogCommon(
    activity: Activity,
    title: String,
    msg: String,
    alertView: (View) -> Unit,
    alert: () -> Unit = {}
) = createDialog(activity,
    layoutRes = R.layout.view_dialog_alert_center,
    initBuilder = { },
    initValue = { view ->
        alertView(view)
        view.findViewById<TextView>(R.id.dialog_title).text = title
        view.findViewById<TextView>(R.id.dialog_msg).text = msg
        view.findViewById<View>(R.id.dialog_alert).setOnClickListener {
            alert()

        }
    }
)

/**
 * Shows the appointment's start, end, open flag and mode below the message. Unlike the other alert
 * builders, alertView receives the button view rather than the whole layout.
 */
fun createAlertDialogForAppointment(
    activity: Activity,
    title: String,
    msg: String,
    appointment: Appointment,
    alertView: (View) -> Unit,
    alert: () -> Unit = {}
) = createDialog(
    activity,
    layoutRes = R.layout.view_dialog_alert_appointment_error,
    initBuilder = { },
    initValue = { view ->
        if (title.isNotBlank()) {
            // A blank title leaves the layout's default title text in place.
            view.findViewById<TextView>(R.id.dialog_title).text = title
        }
        view.findViewById<TextView>(R.id.dialog_msg).text = msg
        view.findViewById<TextView>(R.id.tv_left_value).text = appointment.start
        view.findViewById<TextView>(R.id.tv_right_value).text = appointment.end
        view.findViewById<CheckBox>(R.id.cb_appointment_cycle).isChecked = appointment.open
        view.findViewById<TextView>(R.id.appointment_mode).text =
            when (appointment.mode) {
                // The when covers both modes, and each mode maps to a fixed label.
                Appointment.Mode.Cycle -> "重复执行"
                Appointment.Mode.Once -> "单次执行"
            }
        view.findViewById<View>(R.id.dialog_alert).also {
            alertView(it)
            it.setOnClickListener {
                // Only calls alert; the callback must handle any dismissing.
                alert()
            }
        }
    }
)
