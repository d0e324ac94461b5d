/*
 * When sending the code succeeds, this moves focus and asks the view model to start the resend
 * countdown.
 */
package com.pelralia.ns.ui.mine

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.ui.mine.vm.AccountPhoneIntentX

internal class StartCountDownObserver(private val fragment: AccountPhoneCodeFragment) : (ActionState.Success<Boolean>) -> Unit {
  /**
   * The Boolean payload is ignored, so any Success starts the countdown.
   */
  override fun invoke(it: ActionState.Success<Boolean>) {
    fragment.requestFocusExt()
    fragment.viewModel.sendIntent(AccountPhoneIntentX.StartCountDown)
  }
}
