/*
 * When a setting action starts, calls doSetting(true) on the activity; the completed handler later
 * passes false.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.base.ActionState

internal class InitViewModelSettingStart(private val activity: DevicePanelProduct02Activity) :
    (ActionState.Start) -> Unit {
    override fun invoke(it: ActionState.Start) {
        activity.doSetting(true)
    }
}
