/*
 * Lists product categories by name on top of SelectAdapter. This class supplies the row text, the
 * id for each category, and the styling for a row's selection state. A selected row gets a white
 * background and red text. Any other row gets a transparent background and the normal text color.
 */
package com.pelralia.ns.ui.product.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.data.model.ProductCategory
import com.pelralia.ns.data.model.id
import com.pelralia.ns.ui.common.SelectAdapter

class ProductCategoryAdapter(
    list: List<ProductCategory> = emptyList(), onSelect: (ProductCategory) -> Unit
) : SelectAdapter<ProductCategory>(
    R.layout.item_product_category, list, { category -> if (category != null) onSelect(category) }
) {

    override fun ProductCategory.initView(view: View) {
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        tvName.text = name
    }

    override fun ProductCategory.onSelected(view: View, status: Boolean) {
        val tvName = view.findViewById<TextView>(R.id.tv_name)

        if (status) {
            view.setBackgroundColor(view.resources.getColor(R.color.white))
            tvName.setTextColor(view.resources.getColor(R.color.color_red_app))
        } else {
            view.setBackgroundColor(Color.TRANSPARENT)
            tvName.setTextColor(view.resources.getColor(R.color.color_text_h1))
        }
    }

    override fun ProductCategory.createId(): String {
        return this.id
    }

}
