/*
 * Shows the add-device success screen; its one action button leaves the flow by calling App.toMain
 * with the host activity.
 */
package com.pelralia.ns.ui.product.adddevice

import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment

class AddDeviceAddSuccessFragment(@LayoutRes resId: Int = R.layout.fragment_add_device_add_success) : BaseFragment(resId) {

    companion object {
        fun newInstance(): AddDeviceAddSuccessFragment {
            val fragment = AddDeviceAddSuccessFragment()
            // The bundle is empty, and initialize reads nothing from the arguments.
            fragment.arguments = bundleOf()
            return fragment
        }
    }

    override fun initialize() {
        super.initialize()
        view?.apply {
            //完成
            this.findViewById<View>(R.id.add_action).apply {
                setOnClickListener { App.toMain(requireActivity()) }
            }
        }
    }
}
