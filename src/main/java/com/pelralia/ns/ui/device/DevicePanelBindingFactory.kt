/*
 * Builds the device panel view binding for an activity by binding it to the root view that
 * findRootView returns.
 */
package com.pelralia.ns.ui.device

import androidx.activity.ComponentActivity
import androidx.viewbinding.ViewBinding
import com.pelralia.ns.base.viewbinding.findRootView
import com.pelralia.ns.databinding.ActivityDevicePanelBinding

class DevicePanelBindingFactory : (ComponentActivity) -> ViewBinding {
    override fun invoke(activity: ComponentActivity): ViewBinding {
        return ActivityDevicePanelBinding.bind(findRootView(activity))
    }
}
