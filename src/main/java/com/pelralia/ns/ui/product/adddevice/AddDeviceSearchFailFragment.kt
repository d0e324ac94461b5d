/*
 * Shows the screen for when a device search finds nothing, with a retry action and a help link.
 * Retry sends StartConfig to an AddDeviceViewModel shared with the host activity, and each
 * searchInfo emission while resumed resets the message text.
 */
package com.pelralia.ns.ui.product.adddevice

import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.ui.product.AddHelpActivity
import com.pelralia.ns.ui.product.vm.AddDeviceViewModel

class AddDeviceSearchFailFragment(@LayoutRes resId: Int = R.layout.fragment_add_device_search_fail) :
    BaseFragment(resId){

    /**
     * Scoped to the activity, so this fragment and others in the same activity share one view
     * model instance.
     */
    private val addDeviceViewModel by viewModels<AddDeviceViewModel>(
        ownerProducer = { requireActivity() }
    )

    companion object{
        fun newInstance(): AddDeviceSearchFailFragment {
            return AddDeviceSearchFailFragment().apply {
                arguments = bundleOf()
            }
        }
    }

    override fun initialize() {
        super.initialize()
        // If the view is null, no text, listeners or collection are set up.
        getView()?.run {
            findViewById<TextView>(R.id.tv_msg).text=context.getString(R.string.tips_find_no_device)
            findViewById<View>(R.id.add_action).setOnClickListener {
                addDeviceViewModel.sendIntent(AddDeviceViewModel.ActionIntent.StartConfig)
            }
            findViewById<View>(R.id.add_help).setOnClickListener {
                AddHelpActivity.jump(requireActivity())
            }

            // Collection is paused whenever the fragment is not resumed.
            lifecycleScope.launchWhenResumed {
                addDeviceViewModel.searchInfo.collect{
                    // The emitted value is ignored; every emission writes the same fixed message.
                    findViewById<TextView>(R.id.tv_msg).text=context.getString(R.string.tips_find_no_device)
                }
            }
        }
    }
}
