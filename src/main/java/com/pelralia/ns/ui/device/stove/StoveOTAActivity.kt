/*
 * Hosts the stove firmware upgrade screen and switches its content between a "latest version" page
 * and an "upgrade" page. On start it reads the product key and the From_Compose flag from the
 * extras, sends InitProduct to the view model, then subscribes to its state and effect flows, and
 * finally sends CheckOta. Each non-null state is mapped by refreshState to a fragment that
 * replaces the content container. One-shot effects only drive toasts, logging, loading dismissal
 * and closing the warning dialog.
 */
package com.pelralia.ns.ui.device.stove

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.module.logger.ConfigLogger2
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract.Effect
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaViewModel
import com.pelralia.ns.wediget.createAlertDialog
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class StoveOTAActivity(resId: Int = R.layout.activity_stove_ota) : BaseActivity(resId) {

    /**
     * Holds the last dialog built by alertUping so the dialog's own callback and the
     * UpgradeEffect.Complete handler can close it; a new alert overwrites the reference without
     * closing an earlier one.
     */
    private var _dialog: AlertDialog? = null

    private val viewModel: StoveOtaViewModel by viewModels()

    private val _canBack: Boolean = true

    override fun initialize() {
        super.initialize()

        // A missing intent, extras or key all yield false.
        val fromCompose: Boolean = intent?.extras?.getBoolean(From_Compose) ?: false
        val product = Product.from(StoveMoreActivity.tryGetProductKey(intent?.extras) ?: "")

        if (fromCompose) {
            viewModel.sendIntent(StoveOtaContract.Intent.InitProduct(product))
        } else {
            // Outside the compose path a device must resolve for the product; when it doesn't,
            // initialize returns here, so the title, back handler, collectors and the final check
            // are all skipped.
            StoveMoreActivity.tryGetDevice(product) ?: return // To Check Device
            viewModel.sendIntent(StoveOtaContract.Intent.InitProduct(product))
        }

        initTitles {
            text = "固件升级"
        }
        findViewById<View>(R.id.iv_title_back).setOnClickListener {
            if (!_canBack) {
                alertUping()
                return@setOnClickListener
            }
            finish()
        }

        // This collector lives for the whole activity scope, not only while started; every
        // non-null state re-creates and replaces the content fragment.
        lifecycleScope.launch {
            viewModel.state.collect {
                it ?: return@collect
                refreshState(it.otaData)
            }
        }
        // flowWithLifecycle suspends collection while the activity is below STARTED and resumes it
        // afterwards.
        viewModel.effect
            .flowWithLifecycle(lifecycle)
            .onEach {
                // Loading is dismissed on both upgrade outcomes, but a failed check relies on
                // CheckOtaEffect.Complete to dismiss it.
                when (it) {
                    is Effect.UpgradeEffect.Fail -> {
                        toast(it.msg)
                        dismissLoading()
                    }
                    is Effect.UpgradeEffect.Success -> {
                        ConfigLogger2.addLog("StoveOTAActivity ${it.msg}")
                        toast(it.msg)
                        dismissLoading()
                    }
                    Effect.UpgradeEffect.Complete -> {
                        dismissLoading()
                        // Closes any "upgrading" warning dialog still on screen once the upgrade
                        // finishes.
                        _dialog?.cancel()
                    }

                    is Effect.CheckOtaEffect.Fail -> {
                        StoveOtaViewModel.loggerCheck("doCheckOta..Fail")
                        toast(it.msg)
                    }
                    is Effect.CheckOtaEffect.Success -> {
                        StoveOtaViewModel.loggerCheck("doCheckOta...Success")
                    }
                    Effect.CheckOtaEffect.Complete -> {
                        StoveOtaViewModel.loggerCheck("doCheckOta...Complete")
                        dismissLoading()
                    }
                    Effect.CheckOtaEffect.Start -> {
                        StoveOtaViewModel.loggerCheck("doCheckOta...Start")
                    }
                    Effect.UpgradeEffect.Start -> {
                    }
                    else -> {}
                }
            }.launchIn(lifecycleScope)

        // Sent last, after InitProduct and after both collectors are attached.
        check()
    }

    /**
     * The first lambda hides the dialog_msg view; the second dismisses the dialog through _dialog.
     */
    private fun alertUping() {
        val alert = createAlertDialog(this@StoveOTAActivity,
            "正在升级中,请不要离开此页面！", "",
            {
                findViewById<View>(R.id.dialog_msg).visibility = View.GONE
            }) {
            _dialog?.dismiss()
        }
        alert.show()
        _dialog = alert
    }

    override fun onBackPressed() {
        if (!_canBack) {
            alertUping()
            return
        }
        super.onBackPressed()
    }

    /**
     * For example, an OtaData.Latest carrying version "1.2" shows StoveOTALatestFragment with
     * "1.2" in its arguments.
     */
    internal fun refreshState(otaData: OtaData) {
        when (otaData) {
            is OtaData.Latest -> {
                showFragment(StoveOTALatestFragment.newInstance(otaData.version))
            }
            is OtaData.Upgrade -> {
                showFragment(StoveOTAUpgradeFragment.newInstance())
            }
        }
    }

    /**
     * The only call passes no version, so CheckOta receives null.
     */
    private fun check(upgradeVersion: String? = null) {
        viewModel.sendIntent(StoveOtaContract.Intent.CheckOta(upgradeVersion))
    }

    /**
     * 显示内容页面
     */
    private fun showFragment(fragment: Fragment) {
        // commit() can throw, for instance an IllegalStateException once state has been saved; it
        // is caught and only printed, leaving the old page in place.
        try {
            val tag = "_showFragment_${fragment.javaClass.simpleName}"
            supportFragmentManager.beginTransaction()
                .replace(R.id.content, fragment, tag)
                .commit()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    companion object {

        /**
         * Extras key for appType.value; nothing in this class reads it back.
         */
        private const val TYPE = "_type_"

        const val From_Compose = "From_Compose"

        /**
         * The product key and extra pairs are merged into a bundle by
         * StoveMoreActivity.createBundle; if it returns null the intent carries no extras, so
         * initialize sees From_Compose as false.
         */
        @JvmStatic
        fun jump(context: Context, appType: AppType = AppType.HeatingStove, productKey: String, fromCompose: Boolean = false) {

            val bundle = StoveMoreActivity.createBundle(productKey) {
                arrayOf(
                    TYPE to appType.value,
                    From_Compose to fromCompose,
                )
            }

            when (context) {
                is Activity -> {
                    val intent = Intent(context, StoveOTAActivity::class.java)
                    if (bundle != null) intent.putExtras(bundle)
                    context.startActivity(intent)
                }
                else -> {
                    val intent = Intent(context, StoveOTAActivity::class.java)
                    if (bundle != null) intent.putExtras(bundle)
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
        }
    }

}
