/*
 * Shows add-device progress by watching the activity-scoped AddDeviceViewModel's addDeviceFlow
 * while resumed, logging each value and drawing it on a CircleView, and offers a help button that
 * opens AddHelpActivity.
 */
package com.pelralia.ns.ui.product.adddevice

import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.base.consumeWhenResumed
import com.pelralia.ns.ui.product.AddHelpActivity
import com.pelralia.ns.ui.product.vm.AddDeviceViewModel
import com.pelralia.ns.ui.product.vm.BleViewModel
import com.pelralia.ns.wediget.CircleView

class AddDeviceAddingFragment(@LayoutRes resId: Int = R.layout.fragment_add_device_adding) : BaseFragment(resId) {

    companion object {
        fun newInstance(): AddDeviceAddingFragment {
            val fragment = AddDeviceAddingFragment()
            fragment.arguments = bundleOf()
            return fragment
        }
    }

    private val addDeviceViewModel: AddDeviceViewModel by viewModels({ requireActivity() })

    override fun initialize() {
        super.initialize()
        //加入进度
        addDeviceViewModel.addDeviceFlow.consumeWhenResumed(this) {
            onProgress {
                BleViewModel.addLog01("添加进度：${it.progress}")
                // Values above 100 are clamped, so 130 draws as 100f; values up to 100, including
                // any negative, pass through unchanged as floats.
                val p = if (it.progress > 100) 100f else it.progress.toFloat()
                refreshProgress(p)
            }
        }
        //帮助
        view?.apply {
            // The safe call skips wiring when the layout has no help view.
            this.findViewById<View>(R.id.add_help)?.apply {
                setOnClickListener { AddHelpActivity.jump(requireActivity()) }
            }
        }
    }

    /**
     * Looks up the CircleView on every update; if the view is null, the update is dropped.
     */
    private fun refreshProgress(p: Float) {
        view?.apply {
            this.findViewById<CircleView>(R.id.add_icon).setProgress(p)
        }
    }
}
