/*
 * Shows each string as a plain title row in the item_timing_time layout, setting only the text
 * after the base adapter binds; it keeps no selection state.
 */
package com.pelralia.ns.ui.device.stove.adapter

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelralia.ns.R
import com.pelralia.ns.ui.common.SimpleAdapter

class TimingTitleAdapter(list: List<String> = emptyList()) : SimpleAdapter<String>(list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = list[position]
        holder.itemView.findViewById<TextView>(R.id.tv_title)
            .text = item
    }

    override val resId: Int
        get() = R.layout.item_timing_time

}
