/*
 * Hosts the add-device flow by showing each page state of AddDeviceViewModel as a fragment in the
 * content container, and by turning failures from the add-device flow into a dialog or a toast. It
 * also asks the view model to start configuration once the screen is first resumed. Page changes
 * travel from the view model's page flow through showFragment, which swaps fragments only while
 * the activity is at least started. A failure caused by AddDeviceUseCase.NotTheProductException
 * opens a dialog whose button leads to ProductActivity.
 */
package com.pelralia.ns.ui.product

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.consumeWhenResumed
import com.pelralia.ns.data.usecase.product.AddDeviceUseCase
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.product.adddevice.AddDeviceAddFailFragment
import com.pelralia.ns.ui.product.adddevice.AddDeviceAddSuccessFragment
import com.pelralia.ns.ui.product.adddevice.AddDeviceAddingFragment
import com.pelralia.ns.ui.product.adddevice.AddDeviceSearchFailFragment
import com.pelralia.ns.ui.product.adddevice.AddDeviceSearchingFragment
import com.pelralia.ns.ui.product.vm.AddDeviceViewModel
import com.pelralia.ns.wediget.createAlertDialog

class AddDeviceActivity(resId: Int = R.layout.activity_add_device) : BaseActivity(resId) {

    private val addDeviceViewModel by viewModels<AddDeviceViewModel>()

    /**
     * These fragments are created once with the activity and reused, so returning to a state shows
     * the same fragment object.
     */
    private val searchingFragment = AddDeviceSearchingFragment.newInstance()
    private val searchingFailFragment = AddDeviceSearchFailFragment.newInstance()
    private val addFailFragment = AddDeviceAddFailFragment.newInstance()
    private val addSuccessFragment = AddDeviceAddSuccessFragment.newInstance()


    companion object {
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, so the flag is added only in that branch.
        fun skip(context: Context) {
            if (context is Activity) {
                context.startActivity(Intent(context, AddDeviceActivity::class.java))
            } else {
                with(Intent(context, AddDeviceActivity::class.java)) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(this)
                }
            }
        }

        fun alertNotTheProduct(activity: FragmentActivity): AlertDialog {
            val msg = activity.getString(R.string.not_matched_product)
            // The button callback needs the dialog it belongs to, which does not exist until
            // createAlertDialog returns. This holder is filled right after show and before any tap
            // can run the callback, which then dismisses the dialog and moves to ProductActivity.
            var _dialog: AlertDialog? = null
            val dialog =
                createAlertDialog(
                    activity,
                    title = "绑定失败",
                    msg = msg,
                    alertView = {
                        it.findViewById<TextView>(R.id.dialog_alert).text = "确定"
                    },
                    alert = {
                        _dialog?.dismiss()
                        ProductActivity.skipForSingleTask(activity)
                    })

            dialog.show()
            _dialog = dialog
            return dialog
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.e("startConfig onCreate....in AddDeviceActivity = $Companion", "configWifi")

        super.onCreate(savedInstanceState)

    }

    override fun initialize() {
        LogUtil.e("startConfig initialize ....in AddDeviceActivity = $Companion", "configWifi")
        super.initialize()
        initTitles { text = "添加设备" }

        // Each page state replaces the content container with its fragment; Idle leaves the
        // current fragment in place. Started once here: the collector pauses while the screen is
        // not resumed, and a help screen in between must not add a second one.
        lifecycleScope.launchWhenResumed {
            addDeviceViewModel.page.collect {
                when {
                    it is AddDeviceViewModel.Page.Idle -> {}
                    it is AddDeviceViewModel.Page.Searching -> {
                        showFragment(searchingFragment)
                    }
                    // A successful search keeps the same searching fragment on screen that
                    // Searching uses.
                    it is AddDeviceViewModel.Page.SearchSuccess -> {
                        showFragment(searchingFragment)
                    }
                    it is AddDeviceViewModel.Page.SearchFail -> {
                        showFragment(searchingFailFragment)
                    }
                    it is AddDeviceViewModel.Page.Adding -> {
                        // Unlike the other states, the adding state gets a new fragment instance
                        // every time it is entered.
                        showFragment(AddDeviceAddingFragment.newInstance())
                    }
                    it is AddDeviceViewModel.Page.AddSuccess -> {
                        showFragment(addSuccessFragment)
                    }
                    it is AddDeviceViewModel.Page.AddFail -> {
                        showFragment(addFailFragment)
                    }
                }
            }
        }

        // Failures are told apart by cause: a wrong product opens the dialog from
        // alertNotTheProduct, and any other failure only shows its message as a toast.
        addDeviceViewModel.addDeviceFlow.consumeWhenResumed(this) {
            onFail {
                when {
                    it.cause is AddDeviceUseCase.NotTheProductException -> {
                        alertNotTheProduct(this@AddDeviceActivity)
                    }
                    else -> {
                        toast(it.msg)
                    }
                }
            }
            onProgress {
            }
            onCompleted {
            }

        }

        // launchWhenResumed runs this block once for the activity, so configuration is requested
        // on the first resume and not again after returning to the screen. It is launched after
        // the page collector in the same scope.
        lifecycleScope.launchWhenResumed {
            LogUtil.e("startConfig....in AddDeviceActivity = $Companion", "configWifi")
            addDeviceViewModel.sendIntent(AddDeviceViewModel.ActionIntent.StartConfig)
        }

    }

    internal fun showFragment(fragment: Fragment) {
        // Below STARTED the transaction is skipped, not deferred, so that page is never shown.
        // Committing after the state is saved would throw an IllegalStateException.
        if (this.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content, fragment)
                .commit()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }
}
