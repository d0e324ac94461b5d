/*
 * Lets the user type a password and submits it to PasswordViewModel as a SetPasswordsTogether
 * intent. The screen closes once the view model's setPasswordFlow reports success. Each text
 * change re-runs validatePassword to enable or disable the next-step button, and the same check
 * gates the submit click. initViewModel subscribes to the flow after the views are wired. The
 * companion jump builds the launch intent with a boolean extra.
 */
package com.pelralia.ns.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.clicks
import com.pelralia.ns.base.consumeWhenResumed
import com.pelralia.ns.base.displayPasswordEditText
import com.pelralia.ns.base.viewbinding.viewBindingActivity
import com.pelralia.ns.databinding.ActivityAccountPasswordBinding
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.mine.vm.PasswordViewModel
import com.pelralia.ns.util.validatePassword
import kotlinx.coroutines.flow.launchIn

class AccountPasswordActivity(resId: Int = R.layout.activity_account_password) : BaseActivity(resId) {

    private val viewModel by viewModels<PasswordViewModel>()
    private val binding by viewBindingActivity(ActivityAccountPasswordBinding::bind)
    private var fromMain = false

    override fun initialize() {
        super.initialize()
        // A missing extras bundle or a missing key both give false, which matches jump's default.
        fromMain = intent.extras?.getBoolean(FROM) ?: false
        this.initTitles(back = { finish() }, titleView = { text = "" })

        binding.run {
            // INVISIBLE hides the skip action but, unlike GONE, keeps its layout space.
            actionSkip.visibility = View.INVISIBLE
            etPassword.doAfterTextChanged {
                validateActionButton()
            }
            actionEye.setOnClickListener {
                etPassword.displayPasswordEditText(actionEye.isChecked)
            }
            ivClear.setOnClickListener {
                etPassword.setText("")
            }
            actionNextStep.clicks {
                val password = etPassword.text.toString()
                // The click checks the current text again, so only a password that passes
                // validatePassword is sent.
                if (validatePassword(password)) {
                    viewModel.sendIntent(PasswordViewModel.Intent.SetPasswordsTogether(password))
                }
            }.launchIn(lifecycleScope)
            // Unchecking the toggle and applying it once makes the field start in the
            // unchecked-eye display state before any click.
            actionEye.isChecked = false
            etPassword.displayPasswordEditText(actionEye.isChecked)
            actionSkip.clicks {
                finish()
            }.launchIn(lifecycleScope)
        }
        initViewModel()
    }

    private fun validateActionButton() {
        binding.actionNextStep.isEnabled = validatePassword(binding.etPassword.text.toString())
    }

    private fun initViewModel() {
        // onStart shows the loading view, onFail shows a toast with the message, onSuccess closes
        // the screen, and onCompleted dismisses the loading view.
        viewModel.setPasswordFlow.consumeWhenResumed(this) {
            onStart {
                showLoading(it.msg)
            }
            onFail {
                toast(it.msg)
            }
            onSuccess {
                finish()
            }
            onCompleted {
                dismissLoading()
            }
        }
    }

    companion object {

        private const val FROM = "from_"

        fun jump(context: Context, fromMain: Boolean = false) {
            val bundle = bundleOf(FROM to fromMain)
            // A non-Activity context, such as the application context, has no task to join, so
            // startActivity needs FLAG_ACTIVITY_NEW_TASK or it throws.
            if (context is Activity) {
                context.startActivity(Intent(context, AccountPasswordActivity::class.java).apply { putExtras(bundle) })
            } else {
                context.startActivity(Intent(context, AccountPasswordActivity::class.java).apply {
                    putExtras(bundle)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }

        }
    }
}
