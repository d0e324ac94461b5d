/*
 * Adds no behaviour beyond its base class and only exposes the hosting activity's
 * StatisticalDataViewModel, the same instance StatisticalDataActivity uses. newInstance attaches
 * an empty arguments Bundle, so arguments is never null on a fragment built this way.
 */
package com.pelralia.ns.ui.device.splus

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.ui.device.splus.mvx.StatisticalDataViewModel

@Deprecated("delete")
class StatisticalDataFragment constructor(
    layoutResId: Int = R.layout.fragment_statistical_data
) : BaseFragment(layoutResId) {

    val viewModel by activityViewModels<StatisticalDataViewModel>()

    override fun initViewModel() {
        super.initViewModel()
    }

    override fun initialize() {
        super.initialize()
    }

    companion object {
        @JvmStatic
        fun newInstance(

        ) =
            StatisticalDataFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }

}
