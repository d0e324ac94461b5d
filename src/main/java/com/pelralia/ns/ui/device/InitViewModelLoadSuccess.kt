/*
 * When a load succeeds, starts MQTT on the activity; the loaded Device carried by the state is not
 * read.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.Device

internal class InitViewModelLoadSuccess(private val activity: DevicePanelProduct02Activity) :
    (ActionState.Success<Device>) -> Unit {
    override fun invoke(it: ActionState.Success<Device>) {
        activity.initMqtt()
    }
}
