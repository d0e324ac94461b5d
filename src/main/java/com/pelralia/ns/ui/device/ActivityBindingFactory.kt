/*
 * Builds the device panel view binding for an activity by binding ActivityDevicePanelBinding to
 * the root view findRootView returns.
 */
package com.pelralia.ns.ui.device

import androidx.activity.ComponentActivity
import androidx.viewbinding.ViewBinding

import com.pelralia.ns.base.viewbinding.findRootView
import com.pelralia.ns.databinding.ActivityDevicePanelBinding

class ActivityBindingFactory : Function1<ComponentActivity, ViewBinding> {
    override fun invoke(activity: ComponentActivity): ViewBinding {
        return ActivityDevicePanelBinding.bind(findRootView(activity))
    }
}
