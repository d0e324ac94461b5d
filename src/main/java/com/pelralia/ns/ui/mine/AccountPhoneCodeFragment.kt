package com.pelralia.ns.ui.mine

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.clicks
import com.pelralia.ns.base.consumeWhenStarted
import com.pelralia.ns.ui.mine.vm.AccountPhoneIntentX
import com.pelralia.ns.ui.mine.vm.AccountPhoneViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Second step of the phone change: shows where the code went, takes the code and can resend it.
 */
class AccountPhoneCodeFragment(@LayoutRes resId: Int = R.layout.fragment_account_phone_code) : BaseFragment(resId) {
    /**
     * Owner is the activity, so this is the same ViewModel the activity and the phone step use.
     */
    internal val viewModel: AccountPhoneViewModel by viewModels(ownerProducer = { requireActivity() })

    override fun initialize() {
        super.initialize()
        this.view?.let {
            it.findViewById<EditText>(R.id.et_code)?.doAfterTextChanged { text ->
                val code = text?.toString()?.trim() ?: ""
                // The code has 4 characters, as on the login screen; a complete code is sent at once.
                if (code.length == CODE_LENGTH) {
                    viewModel.sendIntent(AccountPhoneIntentX.ChangePhone(code))
                }
            }
            it.findViewById<TextView>(R.id.action_resend)
                ?.clicks(500L)
                ?.onEach {
                    // An empty phone resends to the number stored by the phone step.
                    viewModel.sendIntent(AccountPhoneIntentX.SendCode(""))
                }
                ?.launchIn(lifecycleScope)
        }

        viewModel.sendCodeFlow.consumeWhenStarted(this) {
            onStart(ResendStartObserver(this@AccountPhoneCodeFragment))
            onFail(ResendFailObserver(this@AccountPhoneCodeFragment))
            onSuccess(StartCountDownObserver(this@AccountPhoneCodeFragment))
            onCompleted(ResendCompletedObserver)
        }
        lifecycleScope.launchWhenStarted {
            collectResendState(viewModel.countDownFlow)
        }
        lifecycleScope.launchWhenStarted {
            collectSendTo(viewModel.currentPhone)
        }

        // This page opens right after a successful send, so its countdown starts here.
        requestFocusExt()
        viewModel.sendIntent(AccountPhoneIntentX.StartCountDown)
    }

    companion object {
        private const val CODE_LENGTH = 4

        fun newInstance(): AccountPhoneCodeFragment {
            return AccountPhoneCodeFragment().apply {
                // An empty bundle keeps arguments non-null.
                arguments = bundleOf()
            }
        }
    }
}

/**
 * Puts the cursor in the code field and opens the keyboard for it.
 */
internal fun AccountPhoneCodeFragment.requestFocusExt() {
    val editText = view?.findViewById<EditText>(R.id.et_code) ?: return
    editText.requestFocus()
    val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}
