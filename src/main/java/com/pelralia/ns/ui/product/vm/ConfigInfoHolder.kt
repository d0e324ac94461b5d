/*
 * Process-wide singleton holding the category, product and Wi-Fi details chosen during setup, so
 * separate screens can read and write the same values.
 */
package com.pelralia.ns.ui.product.vm

import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.data.model.ProductCategory
import com.pelralia.ns.data.model.id

object ConfigInfoHolder {

    var productCategory: ProductCategory? = null

    var productBean: ProductBean? = null
    var ssid: String = ""
    var bssid: String = ""
    var password: String = ""

    /**
     * Restores the declared defaults; ProductViewModelX calls it on creation so no earlier choices
     * carry over.
     */
    fun clear() {
        productCategory = null
        productBean = null
        ssid = ""
        bssid = ""
        password = ""
    }

    /**
     * Dumps every field on separate lines; a null category appends the text null.
     */
    override fun toString(): String {
        return StringBuilder()
            .append("【productCategory】")
            .append(productCategory?.let {
                "${it.id} ${it.type} ${it.name} "
            })
            .append(" \n【productBean】").append(productBean)
            .append("\n \u3010wifi】").append(ssid).append(',').append(bssid).append(',').append(password)
            .toString()
    }

}
