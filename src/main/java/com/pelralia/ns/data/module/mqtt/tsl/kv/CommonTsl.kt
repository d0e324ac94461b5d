/*
 * Maps a device's parsed product to the property entries used for over-the-air updates, and reads
 * the update result code from a property map. A device that is not a Device yields a null product.
 * The doAttribute functions return the URL or result entry, or null for products without one.
 * tryGetOTAValue picks a result key, looks it up directly, then falls back to a match by string
 * key.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.asInt
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterPropertyClass
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterPropertyClass
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterPropertyClass
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStovePropertyClass
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangPropertyClass

object CommonTsl {

    /**
     * The when has no else, so as an expression it compiles only while it covers every product and
     * null; a new product needs a branch here, in doAttributeForOTA and in tryGetOTAValue.
     */
    fun doAttributeForOTAResult(device: MqttDevice): PropertyClassInterface? {
        return when (val product = (device as? Device)?.parseProduct()) {
            SelfStoveProduct -> SelfStovePropertyClass.OTAResult
            SelfStoveTuoBangProduct -> SelfStoveTuoBangPropertyClass.OTAResult
            BaiduHeaterProduct -> null
            ElectHeaterProduct -> ElectHeaterPropertyClass.OTAResult
            SelfHeaterProduct -> SelfHeaterPropertyClass.OTAResult
            Product.EMPTY -> null
            null -> null
            SPlusHeaterProduct -> SPlusHeaterPropertyClass.OTAResult
        }
    }

    fun doAttributeForOTA(device: MqttDevice): PropertyClassInterface? {
        return when (val product = (device as? Device)?.parseProduct()) {
            SelfStoveProduct -> SelfStovePropertyClass.OTAUrl
            SelfStoveTuoBangProduct -> SelfStoveTuoBangPropertyClass.OTAUrl
            BaiduHeaterProduct -> null
            ElectHeaterProduct -> ElectHeaterPropertyClass.OTAUrl
            SelfHeaterProduct -> SelfHeaterPropertyClass.OTAUrl
            Product.EMPTY -> null
            null -> null
            SPlusHeaterProduct -> SPlusHeaterPropertyClass.OTAUrl
        }
    }

    fun tryGetOTAValue(
        device: MqttDevice,
        map: Map<out PropertyClassInterface, PropertyValue>,
    ): Int? {
        LogUtil.i("tryGetOTAValue === start ===", "CommonTsl")
        LogUtil.i("     device = $device", "CommonTsl")
        LogUtil.i("     map = $map", "CommonTsl")
        // An empty map returns null before any product parsing or key lookup.
        if (map.isEmpty()) {
            return null
        }
        val product = (device as? Device)?.parseProduct()
        if (product == null) {
            LogUtil.w("     product is null", "CommonTsl")
        }
        // Unlike doAttributeForOTAResult, this when sends Baidu, Elect and Self heater devices,
        // EMPTY and a null product to SelfStovePropertyClass.OTAResult. A map keyed by
        // ElectHeaterPropertyClass entries therefore cannot match directly, and the string
        // fallback decides.
        val key = when (product) {
            SelfStoveProduct -> SelfStovePropertyClass.OTAResult
            SelfStoveTuoBangProduct -> SelfStoveTuoBangPropertyClass.OTAResult
            BaiduHeaterProduct -> SelfStovePropertyClass.OTAResult
            Product.EMPTY -> SelfStovePropertyClass.OTAResult
            ElectHeaterProduct -> SelfStovePropertyClass.OTAResult
            SelfHeaterProduct -> SelfStovePropertyClass.OTAResult
            null -> SelfStovePropertyClass.OTAResult
            SPlusHeaterProduct -> SPlusHeaterPropertyClass.OTAResult
        }
        LogUtil.i("     key = $key", "CommonTsl")
        // Entries of different enums are never equal, so a map keyed by another enum misses here,
        // and the fallback matches on the string key instead.
        val value = map[key]?.asInt() ?: fixKeyIsNotSameButCanUseStringKey(map, key)
        if (value != null) {
            LogUtil.w("     value is $value", "CommonTsl")
        }
        return value
    }

    // 键对象不同但字符串 key 相同时，按字符串 key 取唯一匹配的值
    private fun fixKeyIsNotSameButCanUseStringKey(
        map: Map<out PropertyClassInterface, PropertyValue>,
        target: PropertyClassInterface
    ): Int? {
        // Zero matches and two or more matches both give null, so if entries from two enums share
        // the string key, neither value is returned.
        return map.asSequence()
            .filter { it.key.key == target.key }
            .map { it.value.asInt() }
            .singleOrNull()
    }
}
