/*
 * Nullable product fields from the server, including an image, converted to ProductBean by toBean.
 */
package com.pelralia.ns.data.module.http.resp

data class ProductResp(
    val name: String?,
    val description: String?,
    val code: String?,
    val repeatType: Int?,
    val platform: Int?,
    val type: String?,
    val image: String?,
    val notice: Int?,
    val noticeText: String?,
    val showProduct: Int?
)
