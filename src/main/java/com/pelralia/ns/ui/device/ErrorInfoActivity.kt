/*
 * Shows the description for one device error code and lets the user call a support hotline. jump
 * packs the code and product into the intent. initialize reads them back, sets a title, and asks
 * ErrorInfoViewModel for the detail. The detail result fills a text view, and the hotline part of
 * that text is tappable. A tap passes through a CALL_PHONE permission check and a confirmation
 * bottom sheet before callRightNow places the call.
 */
package com.pelralia.ns.ui.device

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.ToastUtil
import com.pelralia.ns.base.consumeWhenStarted
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.device.vm.ErrorInfoIntent
import com.pelralia.ns.ui.device.vm.ErrorInfoViewModel
import com.pelralia.ns.util.extTextStyle
import com.pelralia.ns.wediget.BottomSheet2Dialog
import com.permissionx.guolindev.PermissionX

class ErrorInfoActivity(resId: Int = R.layout.activity_device_error_info) : BaseActivity(resId) {

    private val viewModel: ErrorInfoViewModel by viewModels()

    override fun initialize() {
        super.initialize()
        // The observer is registered before the request at the end of initialize, so the loading
        // and result states are handled. A failure still fills the view with an empty description,
        // so the hotline line always appears.
        viewModel.detail.consumeWhenStarted(this) {
            onStart { showLoading() }
            onFail {
                initDeviceErrorInfo("")
                ToastUtil.toast(it.msg)
            }
            onSuccess {
                initDeviceErrorInfo(it.data.info)
            }
            onCompleted { dismissLoading() }
        }

        // If the extras are missing, the code falls back to 0 and the product to an empty string.
        val errorCode = intent?.extras?.getInt(CODE) ?: 0
        val product = intent?.extras?.getString(PRODUCT) ?: ""
        val prod = Product.from(product)
        // This must be assigned before callRightNow reads number. The field's initializer runs at
        // construction, before initialize, so it does not overwrite this value.
        number = "400-000-0000"
        // Code 5 gives "5" for ElectHeaterProduct and "05" otherwise, and 123 gives "123" in both
        // cases.
        val n = when (prod) {
            ElectHeaterProduct -> errorCode.toString()
            else -> String.format("%02d", errorCode)
        }
        val title = "故障代码$n"
        initTitles(back = { finish() }, titleView = { text = title })

        // The request carries the code as plain decimal text, not the padded title form.
        viewModel.sendIntent(ErrorInfoIntent.Detail(errorCode.toString(), product))
    }

    /**
     * The text is the description, a newline, then the hotline line. The number substring becomes
     * tappable and leads to the permission check and dialog.
     */
    fun initDeviceErrorInfo(code: String) {
        findViewById<TextView>(R.id.info).apply {
            extTextStyle("${code}\n热线电话：400-000-0000", "400-000-0000") {
                checkPermission {
                    alertCallPhone("400-000-0000")
                }
            }
        }
    }

    private var selectPicDialog: BottomSheet2Dialog? = null

    /**
     * success runs only when every requested permission is granted; otherwise a long toast is
     * shown.
     */
    private fun checkPermission(success: () -> Unit) {
        PermissionX.init(this)
            .permissions(Manifest.permission.CALL_PHONE)
            .onExplainRequestReason { scope, deniedList ->
                val message = "Core fundamental are based on these permissions"
                scope.showRequestReasonDialog(deniedList, message, "OK", "Cancel")
            }
            .request { allGranted, _, _ ->
                if (allGranted) {
                    success()
                } else {
                    Toast.makeText(this, "请打开设置权限允许拨打电话", Toast.LENGTH_LONG).show()
                }
            }
    }

    private var number = ""

    /**
     * Any earlier sheet is dismissed, so selectPicDialog tracks only one. Confirming dials the
     * number field, not phone.
     */
    fun alertCallPhone(phone: String) {
        selectPicDialog?.dismiss()
        val dialog = BottomSheet2Dialog.newInstance(
            phone,
            {
                selectPicDialog?.dismiss()

                checkPermission {
                    callRightNow(this, number)
                }
            },
            "",
            {},
            getString(R.string.cancel),
            { selectPicDialog?.dismiss() }
        )
        dialog.show(supportFragmentManager, "alertCallPhone")
        selectPicDialog = dialog

    }

    companion object {
        private const val CODE = "_code"
        private const val PRODUCT = "_product_"
        fun jump(context: Context, code: Int, product: String) {
            val bundle = bundleOf(CODE to code, PRODUCT to product)
            val intent = Intent(context, ErrorInfoActivity::class.java)
            intent.putExtras(bundle)
            if (context !is Activity) {
                // Starting an activity from a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun callRightNow(activity: FragmentActivity, phone: String) {
            val intent = Intent()
            // ACTION_CALL dials immediately, which needs the CALL_PHONE permission checked by
            // callers.
            intent.action = Intent.ACTION_CALL
            intent.data = Uri.parse("tel:${phone}")
            activity.startActivity(intent)
        }
    }
}
