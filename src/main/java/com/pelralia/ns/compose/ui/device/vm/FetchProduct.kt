package com.pelralia.ns.compose.ui.device.vm

import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.data.repository.ProductRepositoryX

/**
 * 根据 mac 获取产品详情
 */
internal suspend fun fetchProductByMac(token: String, mac: String): ProductBean {
    // Forwards to the repository, keyed by mac only.
    return ProductRepositoryX.getProductByMac(token, mac)
}
