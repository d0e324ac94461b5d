/*
 * Turns a device's JSON property report into a map from BaiduHeaterPropertyClass entries to typed
 * values, using each entry's key and Type to choose how the value is read. The object and its enum
 * are marked deprecated with the DELETE_baidu text, which unSupportBaidu also throws as an
 * IllegalStateException.
 */
package com.pelralia.ns.data.module.mqtt.tsl

import com.pelralia.ns.data.model.IntArrayProperty
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.StringProperty
import org.json.JSONObject

const val DELETE_baidu = "移除baidu"

/**
 * The return type is Nothing, so a call can stand where any type is expected, and control never
 * comes back.
 */
fun unSupportBaidu(): Nothing {
    throw IllegalStateException(DELETE_baidu)
}

@Deprecated(DELETE_baidu)
object BaiduHeaterProduct : Product<BaiduHeaterPropertyClass> {
    override val key: String get() = "BaiduHeaterProduct"
    override val propertyClass: Array<BaiduHeaterPropertyClass> get() = BaiduHeaterPropertyClass.values()
    override fun parse(json: String, tag: String): Map<BaiduHeaterPropertyClass, PropertyValue> {
        val map = mutableMapOf<BaiduHeaterPropertyClass, PropertyValue>()
        val jo = JSONObject(json)
        // Keys missing from the JSON get no entry, and JSON keys with no matching entry are
        // ignored.
        propertyClass.forEach {
            if (jo.has(it.key)) {
                when (it.type) {
                    Type.Str -> {
                        val value = jo.optString(it.key)
                        map[it] = StringProperty(it.key,value)
                    }
                    Type.Num -> {
                        val value = jo.optInt(it.key)
                        map[it] = IntProperty(it.key,value)
                    }
                    Type.Arr -> {
                        try {
                            jo.optJSONArray(it.key)?.let { ja ->
                                val list = (0 until ja.length()).map { e -> ja.get(e) as Int }
                                map[it] = IntArrayProperty(it.key,list)
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    else -> {

                    }
                }
            }
        }
        return map
    }

    /**
     * Always false, whatever the map holds.
     */
    override fun parseOnLine(props: Map<out PropertyClassInterface, PropertyValue>, tag: String): Boolean {
        return false
    }
}
