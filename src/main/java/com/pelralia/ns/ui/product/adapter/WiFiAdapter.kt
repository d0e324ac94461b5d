/*
 * Lists WiFi entries by ssid on top of SelectAdapter. Each row shows a checked or unchecked
 * checkbox icon, depending on the status it is given. The ssid also serves as the entry's id. Only
 * non-null selections reach onSelected.
 */
package com.pelralia.ns.ui.product.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.data.model.WiFi
import com.pelralia.ns.ui.common.SelectAdapter

class WiFiAdapter(
    list: List<WiFi> = emptyList(),
    onSelected: (WiFi) -> Unit
) : SelectAdapter<WiFi>(R.layout.item_wifi, list, { wifi -> if (wifi != null) onSelected(wifi) }) {
    override fun WiFi.initView(view: View) {
        view.findViewById<TextView>(R.id.tv_name).text = ssid
    }

    override fun WiFi.onSelected(view: View, status: Boolean) {
        val select = view.findViewById<ImageView>(R.id.iv_select)
        if (status) {
            select.setImageResource(R.drawable.common_icon_checkbox_s)
        } else {
            select.setImageResource(R.drawable.common_icon_checkbox_n)
        }
    }

    // Because the ssid is the id, two entries with the same ssid get the same id.
    override fun WiFi.createId(): String {
        return ssid
    }

}
