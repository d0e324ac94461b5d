/*
 * Collects a phone number and asks for a code to be sent to it. The hint's visibility and the send
 * button's enabled state follow the field's text on every edit. A click whose trimmed text passes
 * validatePhone sends AccountPhoneIntentX.SendCode to an AccountPhoneViewModel shared with the
 * host activity. All wiring happens in initialize, and only if the view already exists.
 */
package com.pelralia.ns.ui.mine

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.clicks
import com.pelralia.ns.ui.mine.vm.AccountPhoneIntentX
import com.pelralia.ns.ui.mine.vm.AccountPhoneViewModel
import com.pelralia.ns.util.validatePhone
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AccountPhoneInputFragment(@LayoutRes resId:Int = R.layout.fragment_account_phone_input):BaseFragment(resId) {
    /**
     * Scoped to the activity through ownerProducer, so any fragment of the same activity that
     * requests it this way gets this instance.
     */
    private val viewModel:AccountPhoneViewModel by viewModels(ownerProducer = { requireActivity() })

    override fun initialize() {
        super.initialize()
        this.view?.let {
            // Runs once before any typing, so the button and hint match the field's starting text.
            refreshActionButton(it)
            it.findViewById<EditText>(R.id.et_phone).addTextChangedListener(object:TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Runs after every edit, including text set from code.
                override fun afterTextChanged(s: Editable?) {
                    refreshActionButton(it)
                }

            })
            // The click flow is collected in lifecycleScope and stops when the fragment's
            // lifecycle is destroyed.
            it.findViewById<View>(R.id.action_send)
                .clicks(500L)
                .onEach { _ ->
                    val phone = it.findViewById<EditText>(R.id.et_phone).text.toString().trim()
                    // Checks the trimmed text, while refreshActionButton checks it untrimmed; a
                    // rejected number shows a toast instead of sending.
                    if (!validatePhone(phone)) {
                        toast("输入的号码不正确")
                    } else {
                        viewModel.sendIntent(AccountPhoneIntentX.SendCode(phone))
                    }
                }
                .launchIn(lifecycleScope)
        }


    }

    /**
     * The hint shows for any non-empty text, such as "1", even while validatePhone keeps the
     * button disabled.
     */
    private fun refreshActionButton(it: View) {
        val phone = it?.findViewById<EditText>(R.id.et_phone)?.text.toString()

        it?.findViewById<View>(R.id.tv_phone_hint)?.apply {
            visibility = if (phone.isNotEmpty()) View.VISIBLE else View.GONE
        }

        it?.findViewById<View>(R.id.action_send)?.apply {
            isEnabled = validatePhone(phone)
        }
    }

    companion object{
        /**
         * Gives the fragment an empty argument Bundle and the default layout.
         */
        fun newInstance():AccountPhoneInputFragment {
            return AccountPhoneInputFragment().apply {
                arguments = bundleOf()
            }
        }
    }
}
