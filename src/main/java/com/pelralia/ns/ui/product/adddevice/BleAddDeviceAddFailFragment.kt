/*
 * Fragment for the failure step of the Bluetooth add-device flow, shown after adding a device
 * fails. It wires its buttons in initialize(): help opens WiFiHelpActivity, and retry sends a
 * ReConfig intent to the BleViewModel that the hosting activity owns. Because that view model is
 * shared, the retry reaches the same instance that drives the rest of the flow, which decides what
 * happens next.
 */
package com.pelralia.ns.ui.product.adddevice

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.clicks
import com.pelralia.ns.ui.product.WiFiHelpActivity
import com.pelralia.ns.ui.product.vm.BleViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class BleAddDeviceAddFailFragment(resId: Int = R.layout.fragment_ble_add_device_add_fail) :
    BaseFragment(resId) {

    override fun initialize() {
        super.initialize()
        // Listeners are attached only if the view exists when initialize() runs; with a null view,
        // no button responds.
        view?.apply {
            findViewById<View>(R.id.add_help).setOnClickListener {
                WiFiHelpActivity.jump(requireActivity())
            }
            // The click flow lives in the fragment's lifecycleScope, so the handler is cancelled
            // when the fragment is destroyed.
            findViewById<View>(R.id.add_action).clicks(500L).onEach {
                mViewModel.sendIntent(BleViewModel.ActionIntent.ReConfig)
            }.launchIn(lifecycleScope)
            findViewById<TextView>(R.id.tv_debug).clicks(500L).onEach {
            }.launchIn(lifecycleScope)
        }
    }

    /**
     * activityViewModels returns the activity's instance, so every fragment of this flow in the
     * same activity shares its state.
     */
    private val mViewModel by activityViewModels<BleViewModel>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The error flow is collected in the view's lifecycle scope and suspended whenever the
        // fragment is not resumed.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            mViewModel.getAddErrorFlow().collect {
            }
        }
    }

    companion object {
        fun newInstance() =
            BleAddDeviceAddFailFragment().apply {
                arguments = bundleOf(

                )
            }
    }
}
