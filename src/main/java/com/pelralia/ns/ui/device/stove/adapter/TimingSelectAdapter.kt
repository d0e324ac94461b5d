/*
 * Lists time blocks as rows that can be selected, with SelectListAdapter tracking the selection
 * and calling onSelected to swap the block background between selected and normal drawables. Each
 * string is used unchanged as its id, so equal strings share one id.
 */
package com.pelralia.ns.ui.device.stove.adapter

import android.view.View

import com.pelralia.ns.R
import com.pelralia.ns.ui.common.SelectListAdapter

class TimingSelectAdapter : SelectListAdapter<String>(R.layout.item_timing_time_block, emptyList(), {}) {

    override fun String.onSelected(view: View, selected: Boolean) {
        val select = view.findViewById<View>(R.id.v_block)
        if (selected) {
            select.setBackgroundResource(R.drawable.bg_item_timing_block_sel)
        } else {
            select.setBackgroundResource(R.drawable.bg_item_timing_block_nor)
        }
    }

    override fun String.createId(): String {
        return this
    }

    override fun String.initView(view: View, position: Int) {
        // nothing
    }

}
