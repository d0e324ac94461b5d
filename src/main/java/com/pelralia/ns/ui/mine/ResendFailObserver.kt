/*
 * Restores the resend button to enabled and full opacity when a resend action fails, undoing the
 * start observer.
 */
package com.pelralia.ns.ui.mine

import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.base.ActionState

internal class ResendFailObserver(private val fragment: AccountPhoneCodeFragment) : (ActionState.Fail) -> Unit {
  override fun invoke(it: ActionState.Fail) {
    // This is null when the fragment has no view or button, and the this?. calls then skip.
    fragment.view?.findViewById<TextView>(R.id.action_resend).apply {
      this?.isEnabled = true
      this?.alpha = 1f
    }
  }
}
