/*
 * Lets the user set a password in one of two modes, chosen by the caller through jump. jump stores
 * the fromMain and type flags as extras, and initialize reads them back before wiring the views.
 * The type picks the title and description text, and it also picks which intent the next-step
 * button sends to PasswordViewModel. Results come back through setPasswordFlow, and a success
 * always routes to MainActivity. The fromMain flag decides whether the title back action and skip
 * just close this screen or go to the main screen first.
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
import com.pelralia.ns.databinding.ActivityPasswordBinding
import com.pelralia.ns.ui.MainActivity
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.mine.vm.PasswordViewModel
import com.pelralia.ns.util.validatePassword

/**
 * Describe: 设置密码页面-Activity
 *
 */
class PasswordActivity(resId: Int = R.layout.activity_password) : BaseActivity(resId) {
    
    private val binding: ActivityPasswordBinding by viewBindingActivity()
    
    private val viewModel: PasswordViewModel by viewModels()
    
    /**
     * Read from extras in initialize. When true, the skip button is hidden, and the title back
     * action and skip only finish this screen.
     */
    private var fromMain: Boolean = false
    
    /**
     * Value 0 sends SetPasswords and value 1 sends SetPasswordsTogether. Any other value sends
     * nothing, and refreshDesc shows the type 0 text for it.
     */
    private var mType: Int = 0
    
    companion object{
        private const val FROM = "from_"
        private const val TYPE = "type_"
        
        /**
         * Both branches build the same intent. A context that is not an Activity has no task to
         * start into, so that branch adds FLAG_ACTIVITY_NEW_TASK.
         */
        fun jump(context: Context, fromMain: Boolean = false, type: Int = 0) {
            val data = bundleOf(FROM to fromMain, TYPE to type)
            if (context is Activity)  {
                val intent = Intent(context, PasswordActivity::class.java)
                data?.let{ intent.putExtras(data) }
                context.startActivity(intent)
            } else {
                val intent = Intent(context, PasswordActivity::class.java)
                data?.let{ intent.putExtras(data) }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
        
    }
    
    override fun initialize() {
        super.initialize()
        
        // Missing extras fall back to fromMain false and type 0, which is the same as calling jump
        // with its defaults.
        fromMain = intent.extras?.getBoolean(FROM) ?: false
        mType = intent.extras?.getInt(TYPE) ?: 0
        
        initTitles(
            {
                // 从首页进入则直接关闭，否则回到首页
                if (fromMain) {
                    finish()
                } else {
                    toMain()
                }
            }, {
                text = ""
            }
        )
        
        binding.run {
            // 从首页进入时隐藏跳过按钮
            actionSkip.visibility = if(fromMain) View.INVISIBLE else View.VISIBLE
            // The button's enabled state is recomputed after every edit. Clearing the field
            // through ivClear also triggers this.
            etPassword.doAfterTextChanged {
                validateActionButton()
            }
            actionEye.setOnClickListener {
                etPassword.displayPasswordEditText(actionEye.isChecked)
            }
            ivClear.setOnClickListener {
                etPassword.setText("")
            }
            actionNextStep.clicks(lifecycleScope) {
                val password = etPassword.text.toString()
                //此处是设置密码
                if (validatePassword(password)) {
                    when(mType) {
                        0 -> {
                            viewModel.sendIntent(
                                PasswordViewModel.Intent.SetPasswords(
                                    password
                                )
                            )
                        }
                        1 -> {
                            viewModel.sendIntent(
                                PasswordViewModel.Intent.SetPasswordsTogether(
                                    password
                                )
                            )
                        }
                    }
                }
            }
            // Starts with the eye unchecked and applies that state to the field, so the toggle and
            // the field agree before the first tap.
            actionEye.isChecked = false
            etPassword.displayPasswordEditText(actionEye.isChecked)
            actionSkip.clicks(lifecycleScope) {
                if (fromMain) {
                    finish()
                } else {
                    toMain()
                }
            }
        }
        refreshDesc(mType)
        initViewModel()
    }
    
    // 密码合法时才可点击下一步
    private fun validateActionButton() {
        binding.actionNextStep.isEnabled = validatePassword(binding.etPassword.text.toString())
    }
    
    /**
     * 刷新 提示文本
     */
    private fun refreshDesc(type: Int) {
        val tvInfo = when(type) {
            0 -> "设置成功后，此密码将作为小度授权功能使用"
            1 -> "设置成功后，此密码将作为登录密码和小度授权功能使用"
            else -> "设置成功后，此密码将作为小度授权功能使用"
        }
        val tvTitle = when(type) {
            0 -> "设置小度授权密码"
            1 -> "设置用户登录密码和小度授权密码"
            else -> "设置小度授权密码"
        }
        binding.run {
            tvDesc.text = tvInfo
            tvTitleContent.text = tvTitle
        }
    }
    
    private fun initViewModel() {
        // The loading dialog opens on start and closes in onCompleted. A success goes to the main
        // screen even when fromMain is true.
        viewModel.setPasswordFlow.consumeWhenResumed(this) {
            onStart {
                showLoading(it.msg)
            }
            onFail {
                toast(it.msg)
            }
            onSuccess {
                toMain()
            }
            onCompleted {
                dismissLoading()
            }
        }
    }
    
    /**
     * This ignores fromMain, so system back always opens the main screen and finishes this one.
     */
    override fun onBackPressed() {
        toMain()
    }
    
    /**
     * Finishing after starting MainActivity keeps this screen off the back stack.
     */
    private fun toMain() {
        MainActivity.jump(this)
        finish()
    }
    
}
