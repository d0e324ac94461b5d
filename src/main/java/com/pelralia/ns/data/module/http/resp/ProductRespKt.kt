/*
 * Converts a ProductResp into a ProductBean, defaulting each null field, with the forAdd flag
 * choosing how the app type is resolved.
 */
package com.pelralia.ns.data.module.http.resp

import com.pelralia.ns.R
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.data.module.mqtt.data.ProductFrom

fun ProductResp.toBean(forAdd: Boolean = false): ProductBean {
    val pName = this.name ?: ""
    val pCode = this.code ?: ""
    val pDescription = this.description ?: ""
    val pRepeatType = this.repeatType ?: 1
    val pFrom = if (this.platform != null && this.platform == ProductFrom.From.Baidu.value) {
        ProductFrom.From.Baidu
    } else {
        ProductFrom.From.Self
    }
    // With forAdd, fromByProduct resolves the type from the type string alone; otherwise
    // AppType.from also gets the code and a caller tag.
    val pType = if (forAdd) {
        AppType.fromByProduct(this.type)
    } else {
        AppType.from(this.type, pCode, "ProductResp::toBean")
    }
    val pImage = this.image ?: ""
    val pNotice = this.notice ?: 0
    val pNoticeText = this.noticeText ?: ""
    // Only an exact 1 gives true; null or any other number gives false.
    val pShowProduct = this.showProduct != null && this.showProduct == 1
    return ProductBean(
        pName,
        R.drawable.device_placeholder_icon,
        pDescription,
        pCode,
        pRepeatType,
        pFrom,
        pType,
        pImage,
        pNotice,
        pNoticeText,
        pShowProduct
    )
}
