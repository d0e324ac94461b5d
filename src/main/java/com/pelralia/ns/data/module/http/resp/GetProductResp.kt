/*
 * Nullable fields of a product record from the server, mapped to ProductBean by toBean.
 */
package com.pelralia.ns.data.module.http.resp

data class GetProductResp(
    val name: String?,
    val code: String?,
    val description: String? = "",
    val repeatType: Int?,
    val platform: Int?,
    val type: String?,
    val notice: Int?,
    val noticeText: String?,
    val showProduct: Int?
)
