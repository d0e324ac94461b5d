/*
 * Phone-and-password login screen that turns field input into a login request and routes the user
 * on once the result arrives. initialize sets up the text watchers, click flows and agreement
 * links, then subscribes to the LoginViewModel flows, and only then sends the initial
 * CheckStatement intent. The login button is enabled only while the phone has 11 characters and
 * the password at least 6, and a login is sent only if the agreement checkbox is ticked. The
 * checkbox state is also written to the shared AppHolder.sStatement flag.
 */
package com.pelralia.ns.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.viewModels
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.AppHolder
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.clicks
import com.pelralia.ns.base.consumeWhenCreated
import com.pelralia.ns.base.consumeWhenResumed
import com.pelralia.ns.base.displayMsg
import com.pelralia.ns.base.viewbinding.viewBindingActivity
import com.pelralia.ns.databinding.ActivityLoginPasswordBinding
import com.pelralia.ns.ui.MainActivity
import com.pelralia.ns.ui.WebActivity
import com.pelralia.ns.ui.mine.PasswordActivity
import com.pelralia.ns.util.setTextStyle
import com.pelralia.ns.wediget.LoadingDialog
import com.pelralia.ns.wediget.configStatementDialog
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.transform

/**
 * The layout id has a default, so the system can create the activity with no arguments, and it is
 * handed to BaseActivity.
 */
class LoginPasswordActivity(@LayoutRes resId: Int = R.layout.activity_login_password) :
    BaseActivity(resId) {

    private val binding: ActivityLoginPasswordBinding by viewBindingActivity(ActivityLoginPasswordBinding::bind)

    private val viewModel by viewModels<LoginViewModel>()

    var loadingDialog: LoadingDialog? = null

    /**
     * Filled in initialize from the launching extras; it is read nowhere else in this class.
     */
    private lateinit var mFrom: From

    /**
     * The order matters: views and listeners exist before the observers in initViewModel start,
     * and CheckStatement is sent only after the observers are registered.
     */
    override fun initialize() {
        super.initialize()
        // A missing intent, missing extras or absent key all fall back to From.Normal, so the
        // lateinit field is always set.
        mFrom = intent?.extras?.getParcelable<From>(FROM) ?: From.Normal
        initView()
        initStatement()
        initViewModel()
        viewModel.sendIntent(LoginViewModel.LoginIntentX.CheckStatement)
    }

    private fun initView() {
        val actionPasswordLogin = binding.actionPasswordLogin
        val actionLogin = binding.actionLogin
        // Shows the phone hint and clear icon only while the field has text, then recomputes
        // whether login is allowed.
        binding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                s ?: return
                if (s.isNotEmpty()) {
                    binding.tvPhoneHint.isVisible = true
                    binding.ivPhoneClear.isVisible = true
                } else {
                    binding.tvPhoneHint.isGone = true
                    binding.ivPhoneClear.isGone = true
                }
                validateBeforeLogin(binding)
                validateBeforeSend(binding)
            }
        })
        // The same pattern for the password field: hint and clear icon follow emptiness, and login
        // eligibility is rechecked on every edit.
        binding.etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                s ?: return
                if (s.isNotEmpty()) {
                    binding.tvCodeHint.isVisible = true
                    binding.ivCodeClear.isVisible = true
                } else {
                    binding.tvCodeHint.isGone = true
                    binding.ivCodeClear.isGone = true
                }
                validateBeforeLogin(binding)
            }
        })

        binding.ivCodeClear.setOnClickListener {
            binding.etCode.setText("")
        }
        binding.ivPhoneClear.setOnClickListener {
            binding.etPhone.setText("")
        }



        // Switches to LoginActivity, carrying over whatever phone text is typed, and finishes this
        // screen so the two login screens do not stack.
        actionPasswordLogin.clicks(500)
            .transform {
                LoginActivity.jump(this@LoginPasswordActivity, binding.etPhone.text.toString())
                finish()
                emit(Unit)
            }.launchIn(lifecycleScope)
//登录
        actionLogin.clicks(500)
            .transform {
                // With the agreement unchecked, only a toast is shown and no intent reaches the
                // view model.
                if (!binding.cbStatement.isChecked) {
                    toast("请阅读并同意相关使用协议")
                } else {
                    // Phone and password are trimmed before sending, while the enable check on the
                    // button counts the untrimmed length.
                    val phone = binding.etPhone.text.toString().trim()
                    val password = binding.etCode.text.toString().trim()
                    viewModel.sendIntent(
                        LoginViewModel.LoginIntentX.LoginWithPassword(
                            phone,
                            password,
                            "正在登录"
                        )
                    )
                }
                emit(Unit)
            }
            .launchIn(lifecycleScope)
        // Setting the text here fires the watchers above, so the hint, clear icon and login button
        // state match the prefilled phone right away. Clearing the password does the same for that
        // field.
        binding.etPhone.setText(intent?.extras?.getString(PHONE) ?: "")
        binding.etCode.setText("")
        // Each toggle mirrors the checkbox into the app-wide flag and re-runs the button check.
        binding.cbStatement.setOnCheckedChangeListener { _, _ ->
            AppHolder.sStatement = binding.cbStatement.isChecked
            validateBeforeLogin(binding)
        }
    }

    private fun validateBeforeSend(binding: ActivityLoginPasswordBinding) {}


    private fun validateBeforeLogin(
        binding: ActivityLoginPasswordBinding,
    ) {
        with(binding) {
            // Example: the phone "13800138000" has 11 characters and the password "abc123" has 6,
            // so the button is enabled. A 10-character phone or a 5-character password disables
            // it.
            actionLogin.isEnabled = etPhone.length() == 11 && etCode.length() >= 6
        }
    }


    private fun initViewModel() {
        lifecycleScope.launchWhenResumed {
            viewModel.countDownFlow.collect { }
        }
        lifecycleScope.launchWhenResumed {
            viewModel.statementNewFlow.collect { }
        }

        // Login results are consumed while the activity is created, whereas the code-sending flow
        // below is consumed only while it is resumed.
        onLogin()

        // A successful response whose data is true starts the view model countdown. A false value
        // only shows a failure toast. The loading dialog is dismissed on completion in every case.
        viewModel.sendCodeFlow.consumeWhenResumed(this) {
            onStart {
                showLoading("获取验证码")
            }
            onFail { toast(it.displayMsg) }
            onSuccess {
                if (it.data) {
                    toast("获取验证码成功")
                    viewModel.sendIntent(LoginViewModel.LoginIntentX.StartCountDown)
                } else {
                    toast("获取验证码失败")
                }
            }
            onCompleted { dismissLoading() }
        }
    }

    private var confirmStatementDialog: AlertDialog? = null

    private fun showStatement(intent: LoginViewModel.LoginIntentX) {
        confirmStatementDialog?.dismiss()
        confirmStatementDialog = configStatementDialog(
            this,
            userAgreementBlock,
            privacyPolicyBlock,
            {
                AppHolder.sStatement = false
                confirmStatementDialog?.dismiss()
            },
            {
                AppHolder.sStatement = true
                viewModel.sendIntent(intent)
            }
        )
    }

    /**
     * This is built lazily so it is created on first use, when the activity context and its
     * resources are ready. It opens the user agreement page in WebActivity with the localized
     * title.
     */
    private val userAgreementBlock: () -> Unit by lazy {
        {
            WebActivity.jump(
                this,
                "https://agreements.example/protocol/user_agreement.html",
                getString(R.string.login_user_agreement)
            )
        }
    }
    /**
     * This is the same as userAgreementBlock, but it opens the privacy policy page under its own
     * localized title.
     */
    private val privacyPolicyBlock: () -> Unit by lazy {
        {
            WebActivity.jump(
                this,
                "https://agreements.example/protocol/register_agreement.html",
                getString(R.string.login_privacy_policy)
            )
        }
    }

    /**
     * 注册协议和隐私说明设置
     */
    private fun initStatement(
        statement: String = getString(R.string.login_statement),
        userAgreement: String = getString(R.string.login_user_agreement),
        privacyPolicy: String = getString(R.string.login_privacy_policy)
    ) {
        // Passes the full statement and the two link labels to tvStatement, together with the
        // callbacks that open the matching agreement pages.
        setTextStyle(
            statement,
            userAgreement,
            privacyPolicy,
            null,
            binding.tvStatement,
            { userAgreementBlock() },
            { privacyPolicyBlock() }
        )
    }

    /**
     * Drives the login button through the request: it is disabled on start and enabled again only
     * on failure. On success it stays disabled because the screen finishes.
     */
    private fun onLogin() {
        viewModel.loginStateFlowX.consumeWhenCreated(this) {
            onStart {
                showLoading("正在登录")
                binding.actionLogin.isEnabled = false
            }
            onSuccess {
                loadingDialog?.dismiss()
                // After a successful login, the user goes to MainActivity if hasPassword is set,
                // otherwise to PasswordActivity to set it. This screen then finishes.
                if (it.data.hasPassword) {
                    MainActivity.jump(this@LoginPasswordActivity)
                } else {
                    PasswordActivity.jump(this@LoginPasswordActivity)
                }
                finish()
            }
            onFail {
                toast(it.displayMsg)
                binding.actionLogin.isEnabled = true
            }
            // This runs after both success and failure, so the loading indicator is always
            // dismissed.
            onCompleted {
                dismissLoading()
                loadingDialog?.onDismiss = null
            }
        }
    }
    companion object {
        private const val PHONE = "_Phone_"
        private const val FROM = "from"

        /**
         * Puts the phone and the From value into the extras that initialize reads back. From must
         * be Parcelable, because it is read with getParcelable.
         */
        fun jump(context: Context, phone: String, from: From = From.Normal) {
            val bundle = bundleOf(
                PHONE to phone,
                FROM to from
            )
            val intent = Intent(context, LoginPasswordActivity::class.java)
            intent.putExtras(bundle)
            // Starting from a non-activity context requires a new task
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

}
