/*
 * Multi-choice RecyclerView adapter that keeps the selection as a set of item ids, and clicking a
 * row toggles its id. After every change the rows are rebound, and doOnSelect rebuilds the
 * selected items in mList order, not click order, and passes that list to onSelected. Both
 * branches of setData report through the same path, and the list is empty when nothing is
 * selected.
 */
package com.pelralia.ns.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SelectListAdapter<T>(private val resId: Int,
                                    list: List<T>,
                                    private val onSelected: (List<T>)->Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mList = list.toMutableList()
    private var selectId = mutableSetOf<String>()

    val list: List<T>
        get() = mList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(resId, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mList[position]
        holder.itemView.let {
            it.setOnClickListener {
                val id = data.createId()
                // Clicking a selected row removes its id and clicking any other row adds it, so
                // clicks on A, B, A leave only B's id.
                if (selectId.contains(id)){
                    selectId.remove(id)
                }else{
                    selectId.add(id)
                }
                notifyDataSetChanged()
                doOnSelect()
            }
            data.initView(it, position)
            data.onSelected(it, selectId.contains(data.createId()))
        }
    }

    private fun doOnSelect() {
        // Ids in the set that match no item in mList are left out, and an item is added once for
        // each time it occurs in mList.
        val selected = mutableListOf<T>().apply {
            for (datum in mList) {
                if (selectId.contains(datum.createId())){
                    add(datum)
                }
            }
        }.toList()
        onSelected.invoke(selected)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    abstract fun T.createId(): String

    abstract fun T.initView(view: View, position: Int)

    abstract fun T.onSelected(view: View, selected: Boolean)

    //新增\直接设置集合
    fun addData(data: T){
        mList.add(data)
        notifyDataSetChanged()
    }

    fun setData(list: List<T>, defaultSelected: Boolean = false){
        mList.clear()
        mList.addAll(list)
        if (defaultSelected && list.isNotEmpty()){
            selectId.add(list[0].createId())
            doOnSelect()
        }else{
            // A new empty set replaces the old one, so doOnSelect reports an empty list.
            selectId = mutableSetOf()
            doOnSelect()
        }
        notifyDataSetChanged()
    }

    private class VH(view: View) : RecyclerView.ViewHolder(view)
}
