/*
 * Disables the resend button and dims it to 0.3 opacity when a resend action starts.
 */
package com.pelralia.ns.ui.mine

import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.base.ActionState

internal class ResendStartObserver(private val fragment: AccountPhoneCodeFragment) : (ActionState.Start) -> Unit {
  override fun invoke(it: ActionState.Start) {
    // Nothing happens if the fragment has no view or no such button.
    fragment.view?.findViewById<TextView>(R.id.action_resend)?.apply {
      isEnabled = false
      alpha=0.3f
    }
  }
}
