/*
 * Draws a vertical list of time labels where each gap between two neighbouring rows is a block the
 * user can select, and lets the user toggle blocks by tapping. Block k is drawn in two halves, the
 * bottom view of row k and the top view of row k+1, so both rows read the same entry of selectIds.
 * Callers seed the selection with select() and read it back through selected, and every tap
 * updates the set and rebinds the whole list.
 */
package com.pelralia.ns.ui.device.stove.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelralia.ns.R
import com.pelralia.ns.ui.common.SimpleAdapter

class TimingAdapter(list: List<String> = emptyList()) : SimpleAdapter<String>(list) {

    /**
     * Indices of selected blocks; the linked set drops duplicates and keeps insertion order, which
     * selected returns unchanged.
     */
    private val selectIds = linkedSetOf<Int>()

    val selected get() = selectIds.toIntArray()

    /**
     * Replaces the whole selection; each string must parse as an Int or toInt throws
     * NumberFormatException after the set has already been cleared.
     */
    fun select(list: List<String>) {
        selectIds.clear()
        selectIds.addAll(list.map { it.toInt() })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = list[position]
        val view = holder.itemView
        // The first row has no block above it and the last row has none below, so those halves are
        // hidden.
        when (position) {
            0 -> {
                view.findViewById<View>(R.id.v_block_top)
                    .visibility = View.INVISIBLE
                view.findViewById<View>(R.id.v_block_bottom)
                    .visibility = View.VISIBLE
            }

            list.size - 1 -> {
                view.findViewById<View>(R.id.v_block_bottom)
                    .visibility = View.INVISIBLE
                view.findViewById<View>(R.id.v_block_top)
                    .visibility = View.VISIBLE
            }

            else -> {
                view.findViewById<View>(R.id.v_block_top)
                    .visibility = View.VISIBLE
                view.findViewById<View>(R.id.v_block_bottom)
                    .visibility = View.VISIBLE
            }
        }

        // The bottom half of row p shows block p and its top half shows block p-1; row 0 has no
        // top block to colour.
        when (position) {
            0 -> {
                updateBottom(view, position in selectIds)
            }

            list.size - 1 -> {
                updateBottom(view, position in selectIds)
                updateTop(view, position - 1 in selectIds)
            }

            else -> {
                updateBottom(view, position in selectIds)
                updateTop(view, position - 1 in selectIds)
            }
        }
        view.findViewById<TextView>(R.id.tv_title)
            .text = item

        // A tap redraws every row because the two halves of one block sit in different rows.
        val onClick = { it: View ->
            // index of the time block toggled by a click on this row
            val model = when (position) {
                // The last row only shows its top half, so any tap there toggles block p-1; in a
                // middle row, say row 3, the bottom half toggles block 3 while the top half or
                // spacer toggles block 2.
                list.size - 1 -> position - 1
                0 -> position
                else -> if (it.id == R.id.v_block_bottom) position else position - 1
            }
            if (model in selectIds) {
                selectIds.remove(model)
            } else {
                selectIds.add(model)
            }
            notifyDataSetChanged()
        }

        // One handler serves all three views and tells them apart only by view id.
        view.findViewById<View>(R.id.v_block_top)
            .setOnClickListener(onClick)

        view.findViewById<View>(R.id.v_space)
            .setOnClickListener(onClick)

        view.findViewById<View>(R.id.v_block_bottom)
            .setOnClickListener(onClick)
    }

    private fun updateBottom(view: View, select: Boolean) {
        view.findViewById<View>(R.id.v_block_bottom)
            .setBackgroundResource(
                if (select) {
                    R.drawable.bg_item_timing_block_sel_top
                } else {
                    R.drawable.bg_item_timing_block_nor_top
                }
            )
    }

    private fun updateTop(view: View, select: Boolean) {
        view.findViewById<View>(R.id.v_block_top)
            .setBackgroundResource(
                if (select) {
                    R.drawable.bg_item_timing_block_sel_bottom
                } else {
                    R.drawable.bg_item_timing_block_nor_bottom
                }
            )
    }

    private fun createId(value: String): String {
        return value
    }

    override val resId: Int
        get() = R.layout.item_timing_time_block_center

}
