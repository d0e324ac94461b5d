package com.pelralia.ns.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment

/**
 * Dialog fragment whose content is the layout [resId] (inflated by DialogFragment's onCreateView);
 * initialize runs once the view exists, as in BaseFragment.
 */
abstract class BaseDialogFragment(resId: Int) : DialogFragment(resId), UI {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
    }

    fun toast(msg: String) {
        ToastUtil.toast(msg)
    }

    override fun initialize() {}
}
