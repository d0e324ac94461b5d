/*
 * Dialog fragment that shows the view_mask layout. The view is inflated without attaching to the
 * container, because the fragment system adds it itself. newInstance takes no arguments.
 */
package com.pelralia.ns

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

class MaskFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.view_mask, container, false)
    }

    companion object {
        fun newInstance(): MaskFragment {
            return MaskFragment()
        }
    }

}
