/*
 * Shows the activity's statistical data as plain text in a debug TextView. initViewModel collects
 * the view model's flow only while the lifecycle is at least started, and it passes each emitted
 * value to refreshDebug, which writes its string form into the view.
 */
package com.pelralia.ns.ui.device.splus

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.ui.device.splus.mvx.StatisticalDataViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Deprecated("delete")
class StatisticalTopFragment(resId: Int = R.layout.fragment_statistical_top) : BaseFragment(resId) {

    /**
     * The instance is shared with the host activity, so this fragment sees the same flow as the
     * activity's other fragments.
     */
    val viewModel by activityViewModels<StatisticalDataViewModel>()

    companion object {
        @JvmStatic
        fun newInstance(): StatisticalTopFragment {
            val args = Bundle()
            val fragment = StatisticalTopFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initialize() {
        super.initialize()
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.statisticalDataFlow
            .flowWithLifecycle(lifecycle)
            .onEach {
                // A null value clears the text by writing an empty string.
                refreshDebug(it?.toString() ?: "")
            }
            .launchIn(lifecycleScope)
    }

    private fun refreshDebug(msg: String) {
        // Does nothing if the view is gone or has no debug TextView.
        view?.findViewById<TextView>(R.id.debug)?.run {
            text = msg
        }
    }

}
