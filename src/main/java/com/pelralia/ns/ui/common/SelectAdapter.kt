/*
 * Single-choice RecyclerView adapter where every row uses the resId layout and subclasses supply
 * an id, view setup and highlight for T. The chosen item is kept only as its id string. A click
 * stores that id, rebinds all rows so those whose id matches show as selected, then passes the
 * item to onSelected. setData either selects the first item or clears the selection and reports
 * null.
 */
package com.pelralia.ns.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SelectAdapter<T>(private val resId: Int,
                                list: List<T>,
                                private val onSelected: (T?)->Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mList = list.toMutableList()
    /**
     * Empty means nothing is selected. Rows compare their own createId() with it, so items that
     * share an id are highlighted together.
     */
    private var selectId = ""
        private set

    val list: List<T>
        get() = mList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(resId, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mList[position]
        holder.itemView.let {
            // The listener is set again on every bind, which replaces the one left by the item
            // this recycled view showed before.
            it.setOnClickListener {
                selectId = data.createId()
                notifyDataSetChanged()
                onSelected.invoke(data)
            }
            data.initView(it)
            data.onSelected(it, selectId == data.createId())
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    abstract fun T.createId(): String

    abstract fun T.initView(view: View)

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
            selectId = list[0].createId()
            onSelected(list[0])
        }else{
            selectId = ""
            onSelected(null)
        }
        notifyDataSetChanged()
    }

    //更新选择项目
    fun updateSelected(data: T){
        // The item is not checked against mList before its id is taken as the selection. Only the
        // highlight changes: the selection was already reported when it was made.
        selectId = data.createId()
        notifyDataSetChanged()
    }

    private class VH(view: View) : RecyclerView.ViewHolder(view)
}
