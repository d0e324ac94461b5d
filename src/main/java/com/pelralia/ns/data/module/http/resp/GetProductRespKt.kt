/*
 * Converts a GetProductResp into a ProductBean, replacing each null field with a fixed default.
 */
package com.pelralia.ns.data.module.http.resp

import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.data.module.mqtt.data.ProductFrom

fun GetProductResp.toBean(): ProductBean {
    val pName = this.name ?: ""
    val pCode = this.code ?: ""
    val pDescription = this.description ?: ""
    val pRepeatType = this.repeatType ?: 1
    // Only an exact match with the value of ProductFrom.From.Baidu gives Baidu; a null or any
    // other platform number gives Self.
    val pFrom = if (this.platform != null && this.platform == ProductFrom.From.Baidu.value) {
        ProductFrom.From.Baidu
    } else {
        ProductFrom.From.Self
    }
    val pType = AppType.from(this.type, pCode, "GetProductResp::toBean")
    val pNotice = this.notice ?: 0
    val pNoticeText = this.noticeText ?: ""
    val pShowProduct = this.showProduct != null && this.showProduct == 1
    // The icon is passed as 0 and the image as an empty string, since this response has no image
    // field.
    return ProductBean(
        pName,
        0,
        pDescription,
        pCode,
        pRepeatType,
        pFrom,
        pType,
        "",
        pNotice,
        pNoticeText,
        pShowProduct
    )
}
