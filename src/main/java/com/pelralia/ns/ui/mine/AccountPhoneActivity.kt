/*
 * Runs a two-step phone-number change screen: the view model's pageFlow picks which fragment fills
 * the content container, and each switch also resets the title text. Two request flows drive a
 * loading dialog and toasts. When a code is sent successfully, the activity sends a Page intent
 * back to the view model, which moves the screen to the Code page. A successful change closes the
 * activity. All collection starts only once the lifecycle reaches started.
 */
package com.pelralia.ns.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.consumeWhenStarted
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.common.updateTitles
import com.pelralia.ns.ui.mine.vm.AccountPhoneIntentX
import com.pelralia.ns.ui.mine.vm.AccountPhoneViewModel

class AccountPhoneActivity(resId: Int = R.layout.activity_account_phone) : BaseActivity(resId) {

    private val viewModel: AccountPhoneViewModel by viewModels()

    override fun initialize() {
        super.initialize()
        initTitles({
            finish()
        }, {
            text = "修改手机号"
        })
        initViewModel()
    }

    private fun initViewModel() {
        // launchWhenStarted pauses collection while the activity is below started, so fragment
        // transactions are not run while it is stopped.
        lifecycleScope.launchWhenStarted {
            viewModel.pageFlow.collect {
                when (it) {
                    AccountPhoneViewModel.Page.Phone -> {
                        showAccountPhoneInputFragment()
                    }
                    AccountPhoneViewModel.Page.Code -> {
                        showAccountPhoneCodeFragment()
                    }
                    else -> {}
                }
            }
        }

        viewModel.sendCodeFlow.consumeWhenStarted(this) {
            onStart {
                showLoading("获取验证码")
            }

            onFail {
                toast(it.msg)
            }

            onSuccess {
                // A call can succeed yet return data false; that case only shows a toast and stays
                // on the Phone page.
                if (it.data) {
                    toast("获取验证码成功")
                    // The switch to the code fragment is not made here; it arrives through
                    // pageFlow, so the view model keeps the current page.
                    viewModel.sendIntent(AccountPhoneIntentX.Page(AccountPhoneViewModel.Page.Code))
                } else {
                    toast("获取验证码失败")
                }
            }

            // Closes the dialog opened in onStart.
            onCompleted {
                dismissLoading()
            }
        }

        viewModel.changePhoneFlow.consumeWhenStarted(this) {
            onStart {
                showLoading("更换中")
            }

            onFail {
                toast(it.msg)
            }

            onSuccess {
                if (it.data) {
                    toast("更换成功")
                    finish()
                } else {
                    toast("更换失败")
                }
            }

            onCompleted {
                dismissLoading()
            }
        }
    }

    private fun showAccountPhoneInputFragment() {
        showFragment(AccountPhoneInputFragment.newInstance())
        updateTitles {
            text = "修改手机号"
        }
    }

    private fun showAccountPhoneCodeFragment() {
        showFragment(AccountPhoneCodeFragment.newInstance())
        updateTitles {
            text = "输入验证码"
        }
    }

    /**
     * replace drops whatever fragment R.id.content holds; commitAllowingStateLoss lets the commit
     * run after state is saved, but the switch may be lost if the activity is restored.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.content, fragment)
            .commitAllowingStateLoss()
    }

    companion object {

        fun jump(context: Context) {
            when (context) {
                is Activity -> context.startActivity(Intent(context, AccountPhoneActivity::class.java))
                else -> {
                    // A non-Activity context has no task to start into, so Android requires
                    // FLAG_ACTIVITY_NEW_TASK here.
                    val intent = Intent(context, AccountPhoneActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
        }
    }
}
