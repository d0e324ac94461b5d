/*
 * Base click-only RecyclerView adapter. Subclasses give the row layout through resId and do their
 * own binding, while this class keeps its own copy of the data and forwards each row click with
 * the item and its position.
 */
package com.pelralia.ns.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SimpleAdapter<T>(
    list: List<T>,
    private val onClick: (T, Int)->Unit = { _: T, _: Int -> }
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mList = mutableListOf<T>().also { it.addAll(list) }

    // Each read returns a fresh copy, so callers cannot change mList through it.
    val list: List<T>
        get() = mList.toList()

    abstract val resId: Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(resId, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            onClick.invoke(list[position], position)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    // Replaces the contents in place and redraws every row.
    fun setData(list: List<T>){
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(data: T){
        mList.add(data)
        notifyDataSetChanged()
    }

    private inner class VH(itemView: View): RecyclerView.ViewHolder(itemView)
}
