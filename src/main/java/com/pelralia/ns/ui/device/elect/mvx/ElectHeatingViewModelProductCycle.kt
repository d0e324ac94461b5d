package com.pelralia.ns.ui.device.elect.mvx

import com.pelralia.ns.data.repository.ProductRepositoryX

/**
 * Looks up the product by MAC; doLoadData turns any failure into null.
 */
private suspend fun productCycle(token: String, mac: String) =
    (ProductRepositoryX.getProductByMac(
        token,
        mac
    ))
