/*
 * Runs a phone-number and SMS-code login screen. Text watchers keep the hints, clear icons and the
 * send and login buttons in step with the input lengths. Throttled click flows pass the typed
 * phone and code to LoginViewModel as intents. Results come back through the view model's flows:
 * the countdown flow relabels the send button, the send-code flow starts the countdown on success,
 * and the login flow routes the user by the returned UserBean and then closes the screen. The
 * state of the agreement checkbox is copied into AppHolder.sStatement.
 */
package com.pelralia.ns.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.activity.viewModels
import com.pelralia.ns.AppHolder
import com.pelralia.ns.R
import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.clicks
import com.pelralia.ns.base.consumeWhenCreated
import com.pelralia.ns.base.consumeWhenResumed
import com.pelralia.ns.base.displayMsg
import com.pelralia.ns.base.viewbinding.viewBindingActivity
import com.pelralia.ns.data.model.UserBean
import com.pelralia.ns.databinding.ActivityLoginBinding
import com.pelralia.ns.ui.MainActivity
import com.pelralia.ns.ui.WebActivity
import com.pelralia.ns.ui.mine.PasswordActivity
import com.pelralia.ns.util.setTextStyle
import com.pelralia.ns.wediget.configStatementDialog
import com.pelralia.ns.wediget.LoadingDialog
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.collect

class LoginActivity(resId: Int = R.layout.activity_login) : BaseActivity(resId) {

    companion object {

        private const val FROM = "from"

        private const val PHONE = "_Phone_"

        /**
         * Packs the phone and entry source into the extras that initialize reads back. A context
         * that is not an Activity gets FLAG_ACTIVITY_NEW_TASK, because Android refuses to start an
         * activity from such a context without it.
         */
        fun jump(context: Context, phone:String, from: From = From.Normal) {
            val bundle = bundleOf(
                PHONE to phone,
                FROM to from
            )
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtras(bundle)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    var loadingDialog: LoadingDialog? = null

    private val binding by viewBindingActivity(ActivityLoginBinding::bind)

    private val viewModel by viewModels<LoginViewModel>()

    private var confirmStatementDialog: AlertDialog? = null

    private var mFrom:From? = null

    override fun initialize() {
        super.initialize()
        // A missing extra, or missing extras altogether, falls back to From.Normal.
        mFrom = intent?.extras?.getParcelable(FROM)?:From.Normal

        initView()

        initStatement()

        initViewModel()

        // This is sent last, so the views and the flow collectors already exist when the view
        // model starts to act on it.
        viewModel.sendIntent(LoginViewModel.LoginIntentX.CheckStatement)
    }

    private fun initView() {
        binding.actionSend.isEnabled = true

        binding.actionSend.text = "发送验证码"

        // The watcher also fires for the programmatic setText calls below, so the initial button
        // states come from here as well.
        binding.etPhone.doAfterTextChanged {
            it?.run {
                if (isNotEmpty()) {
                    binding.tvPhoneHint.visibility = View.VISIBLE
                    binding.ivPhoneClear.visibility = View.VISIBLE
                } else {
                    binding.tvPhoneHint.visibility = View.GONE
                    binding.ivPhoneClear.visibility = View.GONE
                }

                validateBeforeLogin(binding)
                validateBeforeSend(binding)
            }
        }

        binding.etCode.doAfterTextChanged {
            it?.run {
                if (isNotEmpty()) {
                    binding.tvCodeHint.visibility = View.VISIBLE
                    binding.ivCodeClear.visibility = View.VISIBLE
                } else {
                    binding.tvCodeHint.visibility = View.GONE
                    binding.ivCodeClear.visibility = View.GONE
                }

                validateBeforeLogin(binding)
            }
        }

        binding.ivCodeClear.setOnClickListener {
            binding.etCode.setText("")
        }
        binding.ivPhoneClear.setOnClickListener {
            binding.etPhone.setText("")
        }

        // The phone is trimmed before sending, but the length checks in validateBeforeSend count
        // the raw text.
        binding.actionSend.clicks(500)
            .onEach {
            val phone = binding.etPhone.text.toString().trim()
            viewModel.sendIntent(LoginViewModel.LoginIntentX.SendCode(phone))
        }.launchIn(lifecycleScope)

        binding.actionPasswordLogin.clicks(500)
            .onEach {
                // Passes the untrimmed phone text and closes this screen, so going back does not
                // return here.
                LoginPasswordActivity.jump(this,binding.etPhone.text.toString())
                finish()
        }.launchIn(lifecycleScope)

        binding.actionLogin.clicks(500)
            .onEach {
            // Nothing reaches the view model until the agreement box is ticked; otherwise only a
            // toast is shown.
            if(!binding.cbStatement.isChecked) {
                toast("请阅读并同意相关使用协议")
            } else {
                val phone = binding.etPhone.text.toString().trim()
                val code = binding.etCode.text.toString().trim()
                viewModel.sendIntent(LoginViewModel.LoginIntentX.Login(phone,code,"正在登录"))
            }
        }.launchIn(lifecycleScope)

        // Prefilling the phone triggers the watcher. For example, an 11-character phone enables
        // the send button unless a countdown is running, and the cleared code keeps the login
        // button disabled.
        val phone = intent?.extras?.getString(PHONE)?:""
        binding.etPhone.setText(phone)
        binding.etCode.setText("")

        // Every toggle writes the global flag and rechecks both buttons.
        binding.cbStatement.setOnCheckedChangeListener { _, _ ->
            AppHolder.sStatement = binding.cbStatement.isChecked
            validateBeforeLogin(binding)
            validateBeforeSend(binding)
        }

    }

    /**
     * The button is enabled only for exactly 11 phone characters and exactly 4 code characters.
     * For example, 11 and 3 leave it disabled. Length counts raw characters, spaces included.
     */
    private fun validateBeforeLogin(binding: ActivityLoginBinding) {
        binding.actionLogin.isEnabled = binding.etPhone.length() == 11 && binding.etCode.length() == 4
    }

    /**
     * The button also stays disabled while the countdown flow currently holds any
     * ActionState.Progress value, whatever number that value carries.
     */
    private fun validateBeforeSend(binding: ActivityLoginBinding) {
        binding.actionSend.isEnabled =
            binding.etPhone.length() == 11 && viewModel.countDownFlow.value !is ActionState.Progress
    }

    private fun initViewModel() {
        //验证码倒数显示
        lifecycleScope.launchWhenResumed {
            // Collection is suspended while the screen is below RESUMED. Non-Progress values are
            // ignored. A positive count disables the button and formats the remaining count into
            // the resend label; for example, 30 shows the resend text with 30. Zero re-enables the
            // button with the normal resend label. A negative count restores the default label and
            // recomputes the enabled state.
            viewModel.countDownFlow.collect {
                with(binding.actionSend) {
                    if(it is ActionState.Progress){
                        val progress = it.progress
                        when {
                            progress > 0 -> {
                                isEnabled = false
                                text = getString(R.string.login_resend, progress)
                            }
                            progress == 0 -> {
                                isEnabled = true
                                text = getString(R.string.login_resend_normal)
                            }

                            progress < 0 -> {
                                validateBeforeSend(binding)
                                text = "发送验证码"
                            }
                        }
                    }
                }
            }
        }

        //检测条约最新信息的监听
        lifecycleScope.launchWhenResumed {
            viewModel.statementNewFlow.collect {
            }
        }

        //登录监听
        onLogin()

        //验证码网络请求监听
        viewModel.sendCodeFlow.consumeWhenResumed(this) {
            // The button is disabled during the request. If the server returns false, the button
            // is enabled again. If it returns true, the button stays disabled until the countdown
            // emits. The loading dialog is closed in onCompleted on either path.
            onStart {
                showLoading("获取验证码")
                binding.actionSend.isEnabled = false
            }
            onFail {
                binding.actionSend.isEnabled = true
                toast(it.displayMsg)
            }
            onSuccess {
                if (it.data) {
                    toast("获取验证码成功")
                    viewModel.sendIntent(LoginViewModel.LoginIntentX.StartCountDown)
                } else {
                    binding.actionSend.isEnabled = true
                    toast("获取验证码失败")
                }
            }
            onCompleted {
                dismissLoading()
            }
        }
    }

    private fun onLogin() {
        // A successful login routes the user onward and closes this screen. A failed login shows
        // the error and enables the login button again. The loading dialog is closed in
        // onCompleted either way.
        viewModel.loginStateFlowX.consumeWhenCreated(this) {
            onStart {
                showLoading("正在登录")
                binding.actionLogin.isEnabled = false
            }
            onSuccess {
                loadingDialog?.dismiss()
                handleUserBean(it)
                finish()
            }
            onFail {
                toast(it.displayMsg)
                binding.actionLogin.isEnabled = true
            }
            onCompleted {
                dismissLoading()
                loadingDialog?.onDismiss = null
            }
        }
    }

    /**
     * Routing follows the two flags. If both are true, the user goes to MainActivity. If
     * hasUserPassword is true but hasPassword is false, PasswordActivity opens with type 0. If
     * hasUserPassword is false, PasswordActivity opens with type 1 whatever hasPassword holds.
     */
    private fun handleUserBean(it: ActionState.Success<UserBean>) {
        if (it.data.hasUserPassword) {
            if(it.data.hasPassword){
                MainActivity.jump(this)
            }else{
                PasswordActivity.jump(this, type = 0)
            }
        } else {
            PasswordActivity.jump(this, type = 1)
        }
    }

    /**
     * Built lazily on first use. The same block opens the page both from the statement text links
     * and from the statement dialog, with the title taken from a string resource.
     */
    private val userAgreementBlock:()->Unit by lazy {{
        WebActivity.jump(
            this,
            "https://vendor.example/protocol/user_agreement.html",
            getString(R.string.login_user_agreement)
        )
    }}

    private val privacyPolicyBlock:()->Unit by lazy {{
        WebActivity.jump(
            this,
            "https://vendor.example/protocol/register_agreement.html",
            getString(R.string.login_privacy_policy)
        )
    }}

    private fun showStatement(intent: LoginViewModel.LoginIntentX) {
        confirmStatementDialog?.dismiss()
        confirmStatementDialog = configStatementDialog(
            this@LoginActivity,
            userAgreementBlock,
            privacyPolicyBlock,
            confirm = {
                AppHolder.sStatement = true
                viewModel.sendIntent(intent)
            },
            cancel = {
                AppHolder.sStatement = false
                confirmStatementDialog?.dismiss()
            }
        )
    }

    /**
     * The default arguments read string resources, so this must run after the activity has its
     * resources, as it does inside initialize. It passes tvStatement and the two link blocks to
     * setTextStyle, so tapping either link text opens the matching page.
     */
    private fun initStatement(
        statement: String = getString(R.string.login_statement),
        userAgreement: String = getString(R.string.login_user_agreement),
        privacyPolicy: String = getString(R.string.login_privacy_policy)
    ) {
        setTextStyle(
            statement,
            userAgreement,
            privacyPolicy,
            null,
            binding.tvStatement,
            { userAgreementBlock.invoke() },
            { privacyPolicyBlock.invoke() }
        )
    }
}
