/*
 * Turns a JSON property report from an S-Plus heater into a map from SPlusHeaterPropertyClass
 * entries to typed values, and tells from that map whether the device is online. parse walks every
 * enum entry, reads its key with the reader its Type picks, and keeps only keys present in the
 * JSON; parseOnLine reads the Online entry of that result.
 */
package com.pelralia.ns.data.module.mqtt.tsl

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.IntArrayProperty
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.StringProperty
import com.pelralia.ns.data.module.mqtt.tsl.kv.ElectGetterAndSetterProvider
import com.pelralia.ns.data.module.mqtt.tsl.splus.NormalSPlusElectGetterAndSetterProvider
import org.json.JSONObject

object SPlusHeaterProduct: Product<SPlusHeaterPropertyClass> {
    private const val TAG = "_ElectHeaterProduct_"
    private val privateProvider = NormalSPlusElectGetterAndSetterProvider()
    val provider: ElectGetterAndSetterProvider<*> = privateProvider

    /**
     * 解析的key
     */
    override val key: String get() = "SPlusHeaterProduct"

    /**
     * parse visits keys in enum declaration order; Mac and MAC both use "mac", so one "mac" value
     * fills two map entries.
     */
    override val propertyClass: Array<SPlusHeaterPropertyClass> get() = SPlusHeaterPropertyClass.values()

    override fun parse(json: String, tag: String): Map<SPlusHeaterPropertyClass, PropertyValue> {
        LogUtil.e(TAG, "+++++++++++++++++++=======================================+++++++++++++++++++")
        LogUtil.e(TAG, "from:$tag")
        LogUtil.e(TAG, "json =[$json]")
        if (json.isBlank())
            // Blank input gives an empty map; other malformed text makes the JSONObject
            // constructor throw, and parse does not catch it.
            return mapOf()

        val map = mutableMapOf<SPlusHeaterPropertyClass, PropertyValue>()
        val json = JSONObject(json)
        propertyClass.forEach {
            if (!json.has(it.key)) {
                LogUtil.e(TAG, "不存在key:${it.key}")
                return@forEach
            } else when (it.type) {
                Type.Num -> {
                    // optInt yields 0 for a value it can't read as a number, so a bad value is
                    // stored as 0 rather than skipped.
                    val value = json.optInt(it.key)
                    map[it] = IntProperty(it.key, value)
                }
                Type.Str -> {
                    val value = json.optString(it.key)
                    LogUtil.e(TAG, "Str key=${it.key} value=${value?.toString() ?: ""}")
                    map[it] = StringProperty(it.key, value?.toString() ?: "")
                }
                Type.Arr -> {
                    try {
                        // optJSONArray gives null for a non-array value, and the entry is then
                        // left out.
                        val jsonArray = json.optJSONArray(it.key)
                        jsonArray?.let { array ->
                            val value = (0 until array.length()).map { index ->
                                var result = 0
                                try {
                                    // Elements are truncated toward zero; a non-numeric element
                                    // reads as NaN and toInt turns it into 0, so [1.9, "x", -2.7]
                                    // becomes [1, 0, -2].
                                    result = array.optDouble(index).toInt()
                                } catch (t: Throwable) {
                                }
                                LogUtil.e("Type.Arr value=$result", "zzzzzzzzz")
                                result
                            }
                            map[it] = IntArrayProperty(it.key, value)
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                        LogUtil.e("Type.Arr error-$t", "zzzzzzzzz")
                    }
                }
                else -> {}
            }
        }
        LogUtil.e(TAG, map.toString())
        LogUtil.e(TAG, "-----------------=======================================-----------------")
        return map
    }

    override fun parseOnLine(props: Map<out PropertyClassInterface, PropertyValue>, tag: String): Boolean {
        // A missing Online entry, a non-IntProperty value, or 0 all give false.
        return props.containsKey(SPlusHeaterPropertyClass.Online) && (props[SPlusHeaterPropertyClass.Online] as? IntProperty?)?.value == 1
    }

}
