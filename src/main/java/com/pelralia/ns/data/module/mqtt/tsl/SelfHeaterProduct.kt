/*
 * Parses a JSON property report from a self heater into a map keyed by SelfHeaterPropertyClass,
 * using the same per-Type reading rules as the S-Plus parser. Its enum lacks AutoSwitch and the
 * second "mac" entry, so each key yields at most one map entry. The map parse returns is what
 * parseOnLine inspects, and neither method keeps state between calls.
 */
package com.pelralia.ns.data.module.mqtt.tsl

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.IntArrayProperty
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.StringProperty
import org.json.JSONObject

object SelfHeaterProduct : Product<SelfHeaterPropertyClass> {
    private const val TAG = "_SelfHeaterProduct_"

    override val key: String get() = "SelfHeaterProduct"
    override val propertyClass get() = SelfHeaterPropertyClass.values()

    override fun parse(json: String, tag: String): Map<SelfHeaterPropertyClass, PropertyValue> {
        LogUtil.e(TAG, "+++++++++++++++++++=======================================+++++++++++++++++++")
        LogUtil.e(TAG, "from:$tag")
        LogUtil.e(TAG, "json =[$json]")
        if (json.isBlank())
            return mapOf()

        val map = mutableMapOf<SelfHeaterPropertyClass, PropertyValue>()
        val json = JSONObject(json)
        propertyClass.forEach {
            // Absent keys are only logged, so the result holds just the properties this report
            // carried.
            if (!json.has(it.key)) {
                LogUtil.e(TAG, "不存在key:${it.key}")
                return@forEach
            } else when (it.type) {
                Type.Num -> {
                    val value = json.optInt(it.key)
                    map[it] = IntProperty(it.key, value)
                }
                Type.Str -> {
                    // optString turns non-string values such as numbers into their text form.
                    val value = json.optString(it.key)
                    LogUtil.e(TAG, "Str key=${it.key} value=${value?.toString() ?: ""}")
                    map[it] = StringProperty(it.key, value?.toString() ?: "")
                }
                Type.Arr -> {
                    try {
                        // A present key whose value is not an array is silently dropped; the outer
                        // catch only stops a failure inside one array from ending the whole parse.
                        val jsonArray = json.optJSONArray(it.key)
                        jsonArray?.let { array ->
                            val value = (0 until array.length()).map { index ->
                                var result = 0
                                try {
                                    // The inner catch keeps one bad element from losing the array;
                                    // such an element stays 0.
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

    override fun parseOnLine(
        props: Map<out PropertyClassInterface, PropertyValue>,
        tag: String
    ): Boolean {
        // Lookup is by SelfHeaterPropertyClass.Online, so a map keyed by another enum never
        // matches and yields false.
        return props.containsKey(SelfHeaterPropertyClass.Online) && (props[SelfHeaterPropertyClass.Online] as? IntProperty?)?.value == 1
    }
}
