/*
 * Each device product is a singleton that turns a JSON report into typed properties and judges
 * online state from them, and from maps a stored key string back to its singleton. Unknown keys
 * fall back to EMPTY, whose parse returns an empty map and whose parseOnLine returns false, so
 * callers always get a usable Product.
 */
package com.pelralia.ns.data.module.mqtt.tsl

import com.pelralia.ns.data.model.PropertyValue

sealed interface Product<T : PropertyClassInterface> {
    val key:String
    val propertyClass: Array<T>

    companion object {
        @JvmStatic
        fun from(key:String):Product<*> {
            // Branches are tried from top to bottom, so if two products shared a key, the one
            // listed first would win.
            return when(key) {
                BaiduHeaterProduct.key -> BaiduHeaterProduct
                ElectHeaterProduct.key -> ElectHeaterProduct
                EMPTY.key -> EMPTY
                SelfStoveTuoBangProduct.key -> SelfStoveTuoBangProduct
                SelfHeaterProduct.key -> SelfHeaterProduct
                SelfStoveProduct.key -> SelfStoveProduct
                SPlusHeaterProduct.key -> SPlusHeaterProduct
                else -> EMPTY
            }
        }
    }

    fun parse(json: String, tag:String="default"): Map<T, PropertyValue>

    fun parseOnLine(props: Map<out PropertyClassInterface, PropertyValue>, tag:String="default"):Boolean


    object EMPTY:Product<PropertyClassInterface> {
        override val key: String get() = "EMPTY"
        override val propertyClass: Array<PropertyClassInterface> = arrayOf()
        override fun parse(
            json: String,
            tag: String,
        ): Map<PropertyClassInterface, PropertyValue> {
            return emptyMap()
        }
        override fun parseOnLine(
            props: Map<out PropertyClassInterface, PropertyValue>,
            tag: String,
        ): Boolean {
            return false
        }
    }
}
