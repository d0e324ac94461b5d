/*
 * Holds its own copy of the items and inflates resId into a plain holder for every row. setData
 * diffs a snapshot of the current items against the new list, replaces the items, then dispatches
 * the diff, so only changed rows rebind. A row click reports the item and index at the holder's
 * current position.
 */
package com.pelralia.ns.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * SimpleAdapter whose setData dispatches only the changes DiffUtil finds, using the item, content
 * and payload blocks the subclass gives.
 */
abstract class DiffSimpleAdapter<T>(
    list: List<T>,
    private val onClick: (T, Int) -> Unit = { _: T, _: Int -> }
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // A copy, so later changes to the caller's list reach the rows only through setData.
    private val mList = mutableListOf<T>().also { it.addAll(list) }

    // Each read copies the whole list.
    val list: List<T>
        get() = mList.toList()

    abstract val resId: Int

    abstract val itemSameBlock: (T, T) -> Boolean

    abstract val contentSameBlock: (T, T) -> Boolean

    abstract val getChangePayload: (T, T) -> Bundle?

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(resId, parent, false)
        // VH keeps no views of its own; subclasses look them up on itemView when binding.
        return VH(view)
    }

    // Subclasses that override this must call super to keep the click listener.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            // The adapter position is read at click time, since partial updates do not rebind
            // every row.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) onClick.invoke(mList[index], index)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun setData(list: List<T>) {
        // Snapshot taken before mList is cleared; calculateDiff compares it with the new list.
        val old = mList.toList()
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = list.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                itemSameBlock(old[oldItemPosition], list[newItemPosition])
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                contentSameBlock(old[oldItemPosition], list[newItemPosition])
            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? =
                this@DiffSimpleAdapter.getChangePayload(old[oldItemPosition], list[newItemPosition])
        })
        // The items must be replaced before dispatching, since the rebinds and getItemCount that
        // the dispatch triggers read mList.
        mList.clear()
        mList.addAll(list)
        result.dispatchUpdatesTo(this)
    }

    private inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
