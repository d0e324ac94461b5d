/*
 * Parameter naming which category's products to load; debug defaults to false.
 */
package com.pelralia.ns.data.usecase.product

import com.pelralia.ns.data.model.ProductCategory
import com.pelralia.ns.data.usecase.core.TokenParam

class LoadProductParam(
    val category: ProductCategory,
    val debug: Boolean = false
) : TokenParam()
