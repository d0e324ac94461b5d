/*
 * Fragment for the final success step of the Bluetooth add-device flow. Its only button calls
 * App.toMain with the current activity, and newInstance builds it with an empty arguments bundle.
 */
package com.pelralia.ns.ui.product.adddevice

import android.view.View
import androidx.core.os.bundleOf
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment

/**
 * 设备添加成功页
 */
class BleAddDeviceAddSuccessFragment(resId: Int = R.layout.fragment_ble_add_device_add_success) :
    BaseFragment(resId) {

    override fun initialize() {
        super.initialize()
        // If the view is null when initialize() runs, the button gets no listener.
        view?.apply {
            findViewById<View>(R.id.add_action).setOnClickListener {
                App.toMain(requireActivity())
            }
        }
    }

    companion object {
        fun newInstance() =
            BleAddDeviceAddSuccessFragment().apply {
                arguments = bundleOf(

                )
            }
    }
}
