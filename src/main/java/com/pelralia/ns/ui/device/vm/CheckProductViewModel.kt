/*
 * Runs a product check in the background and reports its progress as a stream of effects, and also
 * provides dialogs that show a check error. An intent goes through handleIntent to doCheck, which
 * emits Start, clears StoveViewModel's flag, and calls the repository on the IO dispatcher. It
 * then emits Success or Fail, followed by Complete. Collectors must subscribe to
 * effectCheckResultFlow before a check starts, because effects emitted while nobody is collecting
 * are lost.
 */
package com.pelralia.ns.ui.device.vm

import android.app.Activity
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.AbsIntentViewModel
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.data.model.CheckProductRequest
import com.pelralia.ns.data.model.CheckProductResult
import com.pelralia.ns.data.parseException
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.ui.device.stove.mvi.StoveViewModel
import com.pelralia.ns.wediget.createAlertDialog
import com.pelralia.ns.wediget.createDialog
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class CheckProductViewModel(
    coroutineScope: CoroutineScope
) :
    AbsIntentViewModel<CheckProductViewModel.Intent>(coroutineScope) {

    /**
     * There is no replay and no buffer, so emit suspends until every current collector takes the
     * value.
     */
    private val _effectCheckResultFlow = MutableSharedFlow<CheckEffect>()
    val effectCheckResultFlow: SharedFlow<CheckEffect> = _effectCheckResultFlow.asSharedFlow()

    override suspend fun handleIntent(intent: Intent) {
        // Returns as soon as the coroutine is launched, and doCheck launches the check in a
        // further coroutine, so callers can't await the result here.
        coroutineScope.launch {
            when (intent) {
                is Intent.Check -> {
                    doCheck(intent.request)
                }
            }
        }
    }

    private fun doCheck(request: CheckProductRequest) {
        coroutineScope.launch {
            try {
                _effectCheckResultFlow.emit(CheckEffect.Start)
                StoveViewModel.clearFlag()
                val result = withContext(Dispatchers.IO) {
                    delay(200)
                    DeviceRepositoryX.checkProduct(request)
                }
                _effectCheckResultFlow.emit(CheckEffect.Success(result))
            } catch (e: Throwable) {
                _effectCheckResultFlow.emit(CheckEffect.Fail(parseException(e)))
            } finally {
                // Runs on both paths, so a collector sees Start, then Success or Fail, then
                // Complete.
                _effectCheckResultFlow.emit(CheckEffect.Complete)
            }
        }
    }

    sealed class Intent : IntentViewModel.IIntent {
        data class Check(val request: CheckProductRequest) : Intent()
    }

    sealed class CheckEffect : IntentViewModel.IEffect {
        object Start : CheckEffect()
        data class Success(val result: CheckProductResult) : CheckEffect()
        data class Fail(val msg: String) : CheckEffect()
        object Complete : CheckEffect()
    }

    companion object {
        /**
         * Returns the Job launched in the activity's lifecycleScope; when that scope is cancelled,
         * the dialog is dismissed through invokeOnCancellation.
         */
        suspend fun alert(context: FragmentActivity, checkProductResult: CheckProductResult.Error) =
            context.lifecycleScope.launch {
                alertErrorSuspend(context, checkProductResult)
            }

        private suspend fun alertErrorSuspend(
            context: FragmentActivity,
            checkProductResult: CheckProductResult.Error
        ) = suspendCancellableCoroutine<Unit> { cont ->
            var dialog: AlertDialog? = null
            dialog = createAlertDialog(
                context, "提示", checkProductResult.msg, {
                    it.findViewById<TextView>(R.id.dialog_msg).gravity = Gravity.CENTER
                    it.findViewById<TextView>(R.id.dialog_alert).text = "确定"
                }, {
                    dialog?.dismiss()
                }
            )
            // The coroutine resumes only on dismiss, so it stays suspended until the user presses
            // the button.
            dialog.setOnDismissListener {
                cont.resume(Unit)
            }
            dialog.show()
            cont.invokeOnCancellation {
                dialog.dismiss()
            }
        }

        /**
         * Shows a non-cancelable confirm dialog: the left button dismisses it, the right button
         * runs function without dismissing, and dismiss runs whenever the dialog closes.
         */
        private fun alertError(
            activity: Activity,
            msg: String,
            dismiss: () -> Unit = {},
            function: () -> Unit = {}
        ): AlertDialog {
            var dialog: AlertDialog? = null
            val alertDialog = createDialog(
                activity = activity,
                layoutRes = R.layout.view_dialog_confirm_stove_baoyang,
                initBuilder = {
                    setCancelable(false)
                },
                initValue = {
                    it.findViewById<TextView>(R.id.tv_01).text = msg
                    it.findViewById<TextView>(R.id.dialog_left).setOnClickListener {
                        dialog?.dismiss()
                    }
                    it.findViewById<TextView>(R.id.dialog_right).setOnClickListener {
                        function()
                    }
                }
            )
            alertDialog.setOnDismissListener {
                dismiss()
            }
            alertDialog.show()
            // Set after show; the left-button closure reads it only on a click, so it is already
            // assigned by then.
            dialog = alertDialog
            return alertDialog
        }
    }

}
