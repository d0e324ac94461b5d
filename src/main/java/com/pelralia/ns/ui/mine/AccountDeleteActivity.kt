/*
 * Screen for deleting the current account. A click on the action view opens a bottom confirm
 * dialog, and confirming sends a Delete intent to the view model. The activity collects the view
 * model's effects while it is at least started. Start shows a loading indicator, Complete hides
 * it, and Fail toasts the message. Success clears UserHolder and restarts the app through
 * App.reStart().
 */
package com.pelralia.ns.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.BaseActivity
import com.pelralia.ns.base.clicks
import com.pelralia.ns.ui.common.initTitles
import com.pelralia.ns.ui.mine.vm.AccountDeleteContract
import com.pelralia.ns.ui.mine.vm.AccountDeleteViewModel
import com.pelralia.ns.wediget.BottomSheetDialog
import com.pelralia.ns.wediget.createBottomConfirmDialog
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transform

class AccountDeleteActivity(resId: Int = R.layout.activity_account_delete) : BaseActivity(resId) {

  private val viewModel by viewModels<AccountDeleteViewModel>()
  /**
   * Holds the confirm dialog that is showing, so its button callbacks and later clicks can dismiss
   * it.
   */
  private var logoutDialog: BottomSheetDialog? = null


  override fun initialize() {
    super.initialize()

    initTitles {
      text = "注销账号"
    }

    // Each click opens a new confirm dialog. The collection lives in lifecycleScope, so it stops
    // when the activity is destroyed.
    findViewById<View>(R.id.action).clicks()
        .transform {
          alertDelete()
          emit(Unit)
        }
        .launchIn(lifecycleScope)


    viewModel.effect
        .flowWithLifecycle(lifecycle)
        .onEach {
          when (it) {
            AccountDeleteContract.Effect.Complete -> {
              dismissLoading()
            }
            is AccountDeleteContract.Effect.Fail -> toast(it.msg)
            AccountDeleteContract.Effect.Start -> {
              showLoading()
            }
            is AccountDeleteContract.Effect.Success -> {
              toast("注销成功！")
              UserHolder.clear()
              App.reStart()
            }
          }
        }
        .launchIn(lifecycleScope)

  }


  private fun alertDelete() {
    // Dismisses any dialog left from an earlier click, so two confirm dialogs never stack.
    logoutDialog?.dismiss()

    logoutDialog = createBottomConfirmDialog(
        msg = getString(R.string.user_info_confirm_delete_info),
        confirm = getString(R.string.user_info_confirm),
        confirmAction = {
          viewModel.sendIntent(AccountDeleteContract.Intent.Delete)
          logoutDialog?.dismiss()
        },
        cancel = getString(R.string.cancel),
        cancelAction = {
          logoutDialog?.dismiss()
        }
    ).apply {
      show(supportFragmentManager, "alertDelete")
    }
  }


  companion object {
    fun jump(context: Context) {
      // An Activity context starts the screen in its own task. Any other context needs
      // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
      if (context is Activity) {
        context.startActivity(Intent(context, AccountDeleteActivity::class.java))
      } else {
        context.startActivity(
            Intent(context, AccountDeleteActivity::class.java).apply {
              addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
      }
    }


  }

}
