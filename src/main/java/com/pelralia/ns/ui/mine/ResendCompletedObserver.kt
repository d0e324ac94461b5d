/*
 * Handles the completed state of a resend action by doing nothing.
 */
package com.pelralia.ns.ui.mine

import com.pelralia.ns.base.ActionState

internal object ResendCompletedObserver : (ActionState.Completed) -> Unit {
  override fun invoke(it: ActionState.Completed) {
  }
}
