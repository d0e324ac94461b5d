/*
 * Returns false for the six products listed, including Product.EMPTY, and true for any other, such
 * as SPlusHeaterProduct.
 */
package com.pelralia.ns.data.module.mqtt.tsl

/** 是否是新的OTA接口，false表示旧的接口 */
fun Product<*>.isNewOtaApi(): Boolean =
    when (this) {
        BaiduHeaterProduct -> false
        Product.EMPTY -> false
        ElectHeaterProduct -> false
        SelfHeaterProduct -> false
        SelfStoveProduct -> false
        SelfStoveTuoBangProduct -> false
        // 默认走新接口
        else -> true
    }
