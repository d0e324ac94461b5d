/*
 * Shows the add-device failure screen: help opens the Wi-Fi help activity, and retry sends a
 * StartAdd intent to the AddDeviceViewModel held by the host activity.
 */
package com.pelralia.ns.ui.product.adddevice

import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.clicks
import com.pelralia.ns.ui.product.WiFiHelpActivity
import com.pelralia.ns.ui.product.vm.AddDeviceViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AddDeviceAddFailFragment(@LayoutRes resId: Int = R.layout.fragment_add_device_add_fail) : BaseFragment(resId) {
    /**
     * Scoped to the host activity, so the intent reaches the same instance that other add-device
     * fragments in that activity use.
     */
    private val addDeviceViewModel: AddDeviceViewModel by viewModels({ requireActivity() })

    companion object {
        fun newInstance(): AddDeviceAddFailFragment {
            val fragment = AddDeviceAddFailFragment()
            fragment.arguments = bundleOf()
            return fragment
        }
    }

    override fun initialize() {
        super.initialize()
        // Listeners are attached only if the view already exists; with a null view, neither button
        // responds.
        view?.apply {
            //帮助
            this.findViewById<View>(R.id.add_help).apply {
                setOnClickListener { WiFiHelpActivity.jump(requireActivity()) }
            }
            //重试
            this.findViewById<View>(R.id.add_action).apply {
                // Each emission of the click flow built with 500 sends a new StartAdd, collected
                // in the fragment's lifecycleScope.
                clicks(500).onEach {
                    addDeviceViewModel.sendIntent(AddDeviceViewModel.ActionIntent.StartAdd())
                }.launchIn(lifecycleScope)
            }
        }
    }
}
