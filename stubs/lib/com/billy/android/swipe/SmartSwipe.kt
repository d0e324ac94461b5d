// Stand-in for com.billy.android.swipe (the SmartSwipe library), which no package registry serves.
// Only the members this app calls, written from its callers.
package com.billy.android.swipe

import android.view.View
import android.view.ViewGroup

object SmartSwipe {

    /**
     * Puts view inside a SmartSwipeWrapper. A view that is already in a layout is replaced there
     * by the wrapper, which takes over its position and layout params. A view already wrapped
     * returns its wrapper.
     */
    @JvmStatic
    fun wrap(view: View): SmartSwipeWrapper {
        (view.parent as? SmartSwipeWrapper)?.let { if (it.contentView === view) return it }
        val wrapper = SmartSwipeWrapper(view.context)
        val params = view.layoutParams
        val parent = view.parent as? ViewGroup
        if (parent != null) {
            val index = parent.indexOfChild(view)
            parent.removeViewAt(index)
            if (params != null) parent.addView(wrapper, index, params) else parent.addView(wrapper, index)
        } else if (params != null) {
            wrapper.layoutParams = params
        }
        wrapper.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        wrapper.contentView = view
        return wrapper
    }
}
