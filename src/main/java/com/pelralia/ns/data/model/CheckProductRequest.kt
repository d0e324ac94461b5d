/*
 * The request wraps either a Device or a ProductBean. Its productId comes from the device's
 * productName or from the product's code. The overloaded from functions choose the variant by
 * argument type.
 */
package com.pelralia.ns.data.model

import kotlin.jvm.JvmStatic

sealed class CheckProductRequest(
    val productId: String
) {
    class DeviceRequest(
        val device: Device
    ) : CheckProductRequest(device.productName)

    class ProductRequest(
        val product: ProductBean
    ) : CheckProductRequest(product.code)

    companion object {
        @JvmStatic
        fun from(product: ProductBean) = ProductRequest(product)

        @JvmStatic
        fun from(device: Device) = DeviceRequest(device)
    }
}
