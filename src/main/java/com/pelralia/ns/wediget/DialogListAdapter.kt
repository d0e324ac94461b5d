/*
 * Backs a selectable list inside dialogs. It starts with no items, takes each item's id from
 * generateId and its label from convertAction, and colours the selected row red and other rows in
 * the normal text colour.
 */
package com.pelralia.ns.wediget

import android.view.View
import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.ui.common.SelectAdapter

class DialogListAdapter<T>(
        resId: Int = R.layout.item_dialog_list,
        onSelected: (T?) -> Unit,
        val convertAction: (T) -> String,
        val generateId: (T) -> String
) : SelectAdapter<T>(resId, emptyList(), onSelected) {

    override fun T.createId(): String = generateId(this)

    /**
     * The label is rewritten on every call, and only the text colour depends on selected.
     */
    override fun T.onSelected(view: View, selected: Boolean) {
        view.findViewById<TextView>(R.id.tv_name).run {
            text = convertAction(this@onSelected)
            if (selected) {
                setTextColor(view.resources.getColor(R.color.color_red_app))
            } else setTextColor(view.resources.getColor(R.color.color_text_h1))
        }
    }

    override fun T.initView(view: View) {

    }
}
