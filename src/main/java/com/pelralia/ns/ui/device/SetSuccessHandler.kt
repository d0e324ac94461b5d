/*
 * Reports a successful set action with a toast whose text depends on the boolean result.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.R
import com.pelralia.ns.base.ActionState

internal class SetSuccessHandler(private val activity: DevicePanelActivity) : (ActionState.Success<Boolean>) -> Unit {
    override fun invoke(it: ActionState.Success<Boolean>) {
        // True shows the fixed success string; false shows the message carried by the state
        // instead.
        if (it.data) {
            activity.toast(activity.getString(R.string.set_success))
        } else {
            activity.toast(it.msg)
        }
    }
}
