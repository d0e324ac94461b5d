/*
 * Holds one product entry; isG1 looks for the companion's code strings inside code, ignoring case.
 */
package com.pelralia.ns.data.model

import com.pelralia.ns.data.module.mqtt.data.ProductFrom

/**
 * A blank description makes tryGetProductDesc fall back to name.
 */
data class ProductBean(
    val name: String,
    val icon: Int,
    val description: String = "",
    val code: String,
    val repeatType: Int,
    val platform: ProductFrom.From,
    val type: AppType,
    val image: String,
    val notice: Int,
    val noticeText: String,
    val show: Boolean
) {
    companion object {
        private const val FACTORY = "A0"
        //屋宇炉
        const val G1 = "A1"
        const val E3 = "A2"
        const val SHiWAI = "A3"
        const val E1 = "E1"
    }
}
