/*
 * Shows the current firmware version: newInstance stores the version in the arguments, and
 * initialize reads it back and writes it into the version text.
 */
package com.pelralia.ns.ui.device.stove

import android.widget.TextView
import androidx.core.os.bundleOf
import com.pelralia.ns.R
import com.pelralia.ns.base.BaseFragment

class StoveOTALatestFragment(resId: Int = R.layout.fragment_stove_ota_latest) : BaseFragment(resId) {

    override fun initialize() {
        super.initialize()
        // Missing arguments fall back to an empty version.
        val vs = arguments?.getString(VERSION) ?: ""
        refreshVersion(vs)
    }

    private fun refreshVersion(version: String) {
        // "1.2.3" becomes "V1.2.3", and an empty version leaves the text blank rather than a lone
        // "V".
        val last = if (version.isNotEmpty()) "V$version" else ""
        // Does nothing if the fragment's view doesn't exist yet.
        view?.findViewById<TextView>(R.id.tv_version)?.text = last
    }

    companion object {

        private const val VERSION = "_version_"

        fun newInstance(version: String): StoveOTALatestFragment {
            val fragment = StoveOTALatestFragment()
            fragment.arguments = bundleOf(VERSION to version)
            return fragment
        }
    }

}
