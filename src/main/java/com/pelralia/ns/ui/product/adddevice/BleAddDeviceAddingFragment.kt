/*
 * Shows a progress ring while a BLE device is being added. initialize starts a coroutine that
 * raises the ring step by step, and a collector launched in onCreate stops that coroutine and sets
 * 100 once the shared BleViewModel reports Added. Both paths draw through refreshProgress, which
 * logs the value and caps it at 100.
 */
package com.pelralia.ns.ui.product.adddevice

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment
import com.pelralia.ns.ui.product.AddHelpActivity
import com.pelralia.ns.ui.product.vm.BleViewModel
import com.pelralia.ns.wediget.CircleView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class BleAddDeviceAddingFragment(resId: Int = R.layout.fragment_ble_add_device_adding) :
    BaseFragment(resId) {
    /**
     * Holds the simulated-progress coroutine so the Added handler can cancel it.
     */
    var job: Job? = null
    private val mViewModel by activityViewModels<BleViewModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launchWhenResumed {
            mViewModel.stateFlow.collect {
                when(it) {
                    BleViewModel.BleState.Added -> {
                        // Cancelling first keeps a later loop step from overwriting 100 with a
                        // smaller value.
                        job?.cancel()
                        refreshProgress(100f)
                    }
                    else -> {
                    }

                }
            }
        }
        lifecycleScope.launchWhenResumed {
            mViewModel.getAddErrorFlow().collect {
            }
        }
    }

    override fun initialize() {
        super.initialize()
        startJob()

        view?.findViewById<TextView>(R.id.add_help_in_adding)?.let {
            it.setOnClickListener {
               AddHelpActivity.jump(requireActivity())
            }
            val content = "查看帮助"
            val spannableString = SpannableString(content)
            val underlineSpan = UnderlineSpan()
            // The span covers characters 0 to 4, the whole four-character label.
            spannableString.setSpan(underlineSpan, 0, 4, 0)
            it.text = spannableString
        }
    }

    // Simulated progress: one step every 500 ms, stopping at 90 until the device is added
    private fun startJob() {
        job = lifecycleScope.launchWhenResumed {
            var i = 0
            // Under launchWhenResumed the loop suspends while the fragment is not resumed, so
            // progress pauses then.
            while (isActive) {
                i ++
                refreshProgress(i * 1f)
                delay(500)
                // The check runs after the delay, so values 1 through 90 are drawn, taking about
                // 45 seconds.
                if (i == 90) {
                    break
                }
            }
        }

    }

    fun refreshProgress(progress: Float) {
        // With no view, nothing is drawn or logged.
        view?.let {
            BleViewModel.addLog01("添加进度Ble："+progress)
            // Values above 100 are capped, for example 120 is drawn as 100.
            it.findViewById<CircleView>(R.id.add_icon).setProgress(if (progress > 100) { 100f } else progress)
        }
    }

    companion object {
        fun newInstance() =
            BleAddDeviceAddingFragment().apply {
                arguments = bundleOf()
            }
    }

}
