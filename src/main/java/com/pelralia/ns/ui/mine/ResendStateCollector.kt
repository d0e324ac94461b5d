/*
 * Drives the resend button from a stream of action states, acting only on Progress values, which
 * are read as the time remaining in a countdown.
 */
package com.pelralia.ns.ui.mine

import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.base.ActionState
import kotlinx.coroutines.flow.Flow

internal suspend fun AccountPhoneCodeFragment.collectResendState(flow : Flow<ActionState<*>>){
    // collect suspends until the flow completes, so this needs a coroutine tied to the fragment's
    // lifetime.
    flow.collect {
        when(it){
            is ActionState.Progress -> {
                val remainingTime = it.progress
                // Emissions that arrive while there is no view are dropped.
                view?.let { view ->
                    view.findViewById<TextView>(R.id.action_resend)?.apply {
                        // For example, progress 30 keeps the button disabled and shows the
                        // countdown text with 30, while 0 or below re-enables it with the normal
                        // text.
                        if (remainingTime > 0) {
                            isEnabled = false
                            alpha = 0.3f
                            text = getString(R.string.login_resend, remainingTime)
                        } else {
                            isEnabled = true
                            alpha = 1f
                            text = getString(R.string.login_resend_normal)
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
