/*
 * Models a product check outcome; both cases keep the request, and Error adds a message.
 */
package com.pelralia.ns.data.model

sealed class CheckProductResult(val request: CheckProductRequest) {
    class Normal(request: CheckProductRequest) : CheckProductResult(request)
    class Error(request: CheckProductRequest, val msg: String) : CheckProductResult(request)
}
