/*
 * Account settings screen: each of three rows opens its own screen when clicked, and the nickname
 * text view shows the phone number from the shared user-info flow while the screen is resumed. The
 * click flows are collected in lifecycleScope, so they are cancelled when the activity is
 * destroyed.
 */
package com.pelralia.ns.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.clicks
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.wediget.BottomSheetDialog
import com.pelralia.ns.wediget.createBottomConfirmDialog
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.transform

class AccountActivity(resId: Int = R.layout.activity_account) : BaseActivity(resId) {


    companion object {
        fun jump(context: Context) {
            // A non-Activity context has no task to start into, so Android needs
            // FLAG_ACTIVITY_NEW_TASK there, while an Activity context starts the screen in its own
            // task.
            if (context is Activity) {
                context.startActivity(Intent(context, AccountActivity::class.java))
            } else {
                val intent = Intent(context, AccountActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    override fun initialize() {
        super.initialize()

        initTitles {
            text = getString(R.string.user_info_account)
        }

        // Each row's clicks flow is turned into a navigation side effect; the emitted Unit is not
        // used downstream, and launchIn keeps collection tied to lifecycleScope.
        this.findViewById<View>(R.id.content_account_phone)
            .clicks(500)
            .transform {
                AccountPhoneActivity.jump(this@AccountActivity)
                emit(Unit)
            }
            .launchIn(lifecycleScope)

        this.findViewById<View>(R.id.content_account_password)
            .clicks(500)
            .transform {
                AccountPasswordActivity.jump(this@AccountActivity)
                emit(Unit)
            }
            .launchIn(lifecycleScope)


        this.findViewById<View>(R.id.content_account_delete)
            .clicks(500)
            .transform {
                AccountDeleteActivity.jump(this@AccountActivity)
                emit(Unit)
            }
            .launchIn(lifecycleScope)


        UserHolder.sUserInfo.run {
            // launchWhenResumed suspends collection while the screen is not resumed, so updates
            // arriving in the background are applied on return; null user info shows an empty
            // string instead of "null".
            lifecycleScope.launchWhenResumed {
                this@run.collect {
                    this@AccountActivity.findViewById<TextView>(R.id.tv_nickname).text =
                        it?.phone ?: ""
                }
            }
        }

    }


    private var logoutDialog: BottomSheetDialog? = null

    private fun alertLogout() {
        logoutDialog?.dismiss()
        logoutDialog = createBottomConfirmDialog(
            getString(R.string.user_info_confirm_logout_info),
            getString(R.string.user_info_confirm_logout),
            { logoutDialog?.dismiss() },
            getString(R.string.cancel),
            { logoutDialog?.dismiss() }
        ).apply { show(supportFragmentManager, "alertLogout") }
    }


}
