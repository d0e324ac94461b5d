/*
 * Parameter for loading product categories: a debug flag plus the inherited token.
 */
package com.pelralia.ns.data.usecase.product

import com.pelralia.ns.data.usecase.core.TokenParam

class LoadProductCategoryParam(
    val debug: Boolean
) : TokenParam()
