/*
 * Turns a JSON property report for the stove into a map keyed by SelfStovePropertyClass, and tells
 * from such a map whether the device is online. parse walks every enum constant, looks up its key
 * in the JSON object and converts the value according to the constant's Type. Keys absent from the
 * JSON produce no entry. parseOnLine then reads the online entry from the result.
 */
package com.pelralia.ns.data.module.mqtt.tsl

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.IntArrayProperty
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.ObjectProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.StringProperty
import org.json.JSONObject

object SelfStoveProduct : Product<SelfStovePropertyClass> {
    private const val TAG = "StoveProduct"

    override fun parse(json: String, tag: String): Map<SelfStovePropertyClass, PropertyValue> {
        logger("**************** 开始解析 ****************")
        logger("tag  = [$tag]")
        logger("json = ——>$json <——")
        // Blank input returns an empty map; malformed JSON also yields an empty map after the
        // error is logged.
        if (json.isBlank()) return emptyMap()
        val props = mutableMapOf<SelfStovePropertyClass, PropertyValue>()
        val body: JSONObject? = try {
            JSONObject(json)
        } catch (e: Throwable) {
            logger("json error ${e.localizedMessage}")
            e.printStackTrace()
            null
        }
        if (body == null) return props
        try {
            // The outer try keeps the entries stored before an error, so a partly parsed report is
            // still returned.
            val propertyArr: Array<SelfStovePropertyClass> = propertyClass
            for (clz in propertyArr) {
                val key = clz.key
                if (!body.has(key)) continue
                when (clz.type) {
                    Type.Str -> {
                        try {
                            val v = body.optString(key)
                            logger(">>> Str->[$key : $v]")
                            props[clz] = StringProperty(key, v)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            props[clz] = StringProperty(key, "")
                        }
                    }
                    Type.Num -> {
                        try {
                            // optInt coerces numeric strings, so "42" stores 42, while a value it
                            // can't coerce, such as "abc", stores 0 instead of being skipped.
                            val v = body.optInt(key)
                            logger(">>> Num->[$key : ${v.toString()}]")
                            props[clz] = IntProperty(key, v)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }

                    // Bool keys are only logged and add no entry to the map.
                    Type.Bool -> {
                        logger(">>> Bool key:$key ")
                    }
                    Type.Obj -> {
                        try {
                            // getJSONObject throws when the value is not a JSON object, so that
                            // key is left out of the map.
                            val v = body.getJSONObject(key)
                            logger(">>> Obj->[$key : ${v.toString()}]")
                            props[clz] = ObjectProperty(key, v)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    Type.Arr -> {
                        logger(">>> Arr key:$key ")
                        try {
                            val arrItem = body.optJSONArray(key)
                            if (arrItem != null) {
                                val listVal = mutableListOf<Int>()
                                for (i in 0 until arrItem.length()) {
                                    try {
                                        // Elements are read as doubles and truncated, so [21.9,
                                        // "x"] becomes [21, 0]: a non-numeric element reads as
                                        // NaN, and NaN.toInt() is 0.
                                        val iv = arrItem.optDouble(i).toInt()
                                        listVal.add(iv)
                                    } catch (e: Throwable) {
                                        listVal.add(0)
                                    }
                                }
                                props[clz] = IntArrayProperty(key, listVal)
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            logger("parse异常-${e.message}")
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        logger("解析结束!size:${props.size} ,$props")
        return props
    }

    /**
     * Each access returns a fresh copy of the enum values in declaration order, which sets the
     * order keys are parsed and logged in.
     */
    override val propertyClass: Array<SelfStovePropertyClass>
        get() = SelfStovePropertyClass.values()

    private fun logger(msg: String) {
        LogUtil.i(msg, TAG)
    }

    /**
     * True only when the online entry exists and is an IntProperty whose value is 1; a missing
     * entry, another property type or any other number gives false.
     */
    override fun parseOnLine(props: Map<out PropertyClassInterface, PropertyValue>, tag: String): Boolean {
        return if (props.containsKey(SelfStovePropertyClass.online)) {
            val value = props[SelfStovePropertyClass.online]
            (value as? IntProperty)?.value == 1
        } else false
    }

    override val key: String
        get() = "SelfStoveProduct"
}
