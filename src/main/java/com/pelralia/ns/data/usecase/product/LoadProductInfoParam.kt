/*
 * Parameter for looking up one product by MAC address, plus the inherited token.
 */
package com.pelralia.ns.data.usecase.product

import com.pelralia.ns.data.usecase.core.TokenParam

class LoadProductInfoParam(
    val mac: String
) : TokenParam()
