/*
 * Fetches product data by passing the given token and MAC address straight to the product
 * repository.
 */
package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.data.repository.ProductRepositoryX

internal suspend inline fun fetchProductBean(
    token: String,
    mac: String
): ProductBean {
    return ProductRepositoryX.getProductByMac(token, mac)
}
