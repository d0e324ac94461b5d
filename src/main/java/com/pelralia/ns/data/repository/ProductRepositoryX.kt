/*
 * Provides product categories and product lists through the companion object, which acts as the
 * default implementation of the interface. Categories are built locally from AppType with no
 * network call, and each is paired with an icon resource. Product lists and the lookup of a
 * device's product come from DeviceDataSourceX. loadProduct takes its token from
 * UserHolder.sToken, while getProductByMac takes its token as an argument.
 */
package com.pelralia.ns.data.repository

import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.data.model.ProductCategory
import com.pelralia.ns.data.module.http.datasource.DeviceDataSourceX
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

interface ProductRepositoryX {
    suspend fun loadProductCategory(): List<ProductCategory>
    suspend fun loadProduct(category: ProductCategory): List<ProductBean>
    suspend fun getProductByMac(token: String, mac: String): ProductBean?

    companion object : ProductRepositoryX {
        @Suppress("RemoveRedundantQualifierName")
        override suspend fun loadProductCategory(): List<ProductCategory> = suspendCancellableCoroutine {
            val list =
                AppType.list().map {
                    ProductCategory(it, it.productName, when (it) {
                        AppType.WaterHeater,
                        AppType.Empty -> R.drawable.device_placeholder_icon
                        AppType.HeatingStove -> R.drawable.device_icon_heating_stove_placeholder
                        AppType.ElectHeater -> R.mipmap.ic_launcher
                        AppType.SPlusHeater -> R.mipmap.ic_launcher
                    })
                }
            it.resume(list)
            it.invokeOnCancellation {  }
        }

        override suspend fun loadProduct(category: ProductCategory): List<ProductBean> {
            // The whole product list is fetched with the global session token and narrowed on the
            // client, so each call makes one full request whatever the category. A product is kept
            // only when its type equals category.type, and every product's code is logged before
            // that check.
            return DeviceDataSourceX.productList(UserHolder.sToken)
                .filter {
                    LogUtil.i("${it.code} @${category}.", "ProductRepositoryX")
                    it.type == category.type
                 }
        }

        // The interface declares this result nullable, but the override returns a non-null
        // ProductBean, so callers going through the companion's own type get a non-null value.
        override suspend fun getProductByMac(token: String, mac: String): ProductBean =
            DeviceDataSourceX.getProductName(token, mac)

    }
}
