/*
 * Shows ProductBean rows in a RecyclerView, using one of two row layouts for the whole list. Each
 * row shows the text from tryGetProductDesc and an image from setDeviceIcon, which gets a failure
 * drawable to fall back on. Tapping a row passes its item to onClick. setData replaces the list
 * and the layout flag together, then redraws every row.
 */
package com.pelralia.ns.ui.product.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.ns.R
import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.data.model.tryGetProductDesc
import com.pelralia.ns.util.setDeviceIcon

class ProductAdapter(list: List<ProductBean> = listOf(), private val onClick: (ProductBean) -> Unit = {}  ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_01 = 1
        private const val TYPE_02 = 2
    }

    // The list is copied into a new mutable list, so setData can clear and refill it without
    // changing the caller's list.
    private val mList = list.toMutableList()

    // The flag applies to all rows at once. getItemViewType ignores position, so every row uses
    // item_product_stove when it is true and item_product when it is false. Both layouts need
    // tv_name and iv_icon, because binding looks both up.
    private var stove = false;

    override fun getItemViewType(position: Int): Int {
        return if (stove) TYPE_01 else TYPE_02
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutId = when (viewType) {
            TYPE_01 -> {
                R.layout.item_product_stove
            }
            TYPE_02 -> {
                R.layout.item_product
            }
            else -> throw IllegalStateException("错误的viewType $viewType")
        }
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mList[position]
        holder.itemView.apply {
            setOnClickListener {
                // The item is read at click time with the position captured at bind. Every change
                // made through setData rebinds all rows, so the index matches mList after such a
                // change.
                onClick(mList[position])
            }
            val tvName = findViewById<TextView>(R.id.tv_name)
            val desc = if (stove) {
                data.tryGetProductDesc()
            } else {
                data.tryGetProductDesc()
            }
            tvName.text = desc
            val iv = findViewById<ImageView>(R.id.iv_icon)
            iv.setDeviceIcon(data.image, R.drawable.device_pic_picture_failed)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    private class VH(view: View) : RecyclerView.ViewHolder(view)


    // A full refresh is used because the stove flag can change the view type of every row, not
    // just some of them.
    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<ProductBean>, stove: Boolean) {
        this.stove = stove
        mList.clear()
        mList.addAll(data)
        notifyDataSetChanged()
    }

}
