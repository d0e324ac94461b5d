/*
 * Parses a JSON property report into a map keyed by SelfStoveTuoBangPropertyClass, and tells from
 * that map whether the device is online. Before any value is converted, a report that carries the
 * LifeTargetTemp key, under a tag that NorMqttManager.isFromMQTT accepts, cancels the pending job
 * in TuoBangStoveTslSetter. parse then walks every enum constant, skips keys missing from the JSON
 * and converts the rest by the constant's Type. The Fault key has its own fallback between string
 * and integer.
 */
package com.pelralia.ns.data.module.mqtt.tsl

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.IntArrayProperty
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.ObjectProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.StringProperty
import com.pelralia.ns.data.module.mqtt.manager.NorMqttManager
import com.pelralia.ns.data.module.mqtt.tsl.kv.TuoBangStoveTslSetter
import org.json.JSONObject

object SelfStoveTuoBangProduct : Product<SelfStoveTuoBangPropertyClass> {
    private const val TAG = "StoveTuoBangProduct"

    override fun parse(json: String, tag: String): Map<SelfStoveTuoBangPropertyClass, PropertyValue> {
        logger("**************** 开始解析 ****************")
        logger("tag  = [$tag] 托邦")
        logger("json = ——>$json <——")
        // Blank input returns an empty map, and JSON that fails to parse does too; in both cases
        // no timeout job is cancelled.
        if (json.isBlank()) return emptyMap()
        val props = mutableMapOf<SelfStoveTuoBangPropertyClass, PropertyValue>()
        val body: JSONObject? = try {
            JSONObject(json)
        } catch (e: Throwable) {
            logger("json error ${e.localizedMessage}")
            e.printStackTrace()
            null
        }
        if (body == null) return props
        // Cancelling depends only on the key being present, not on its value, and it happens even
        // if every later conversion fails.
        if (body.has(SelfStoveTuoBangPropertyClass.LifeTargetTemp.key)) {
            // mqtt设置生活热水温度成功,取消超时逻辑
            if (NorMqttManager.isFromMQTT(tag)) {
                TuoBangStoveTslSetter.cancelSetTimeoutJob()
            }
        }
        try {
            val propertyArr: Array<SelfStoveTuoBangPropertyClass> = propertyClass
            for (clz in propertyArr) {
                val key = clz.key
                if (!body.has(key)) {
                    logger("不存在key：$key")
                    continue
                }
                when (clz.type) {
                    Type.Str -> {
                        try {
                            val v = body.optString(key)
                            logger(">>> Str->[$key : $v]")
                            props[clz] = StringProperty(key, v)
                        } catch (e: Throwable) {
                            // Reached only if reading the string throws. Fault then falls back to
                            // an integer, so a Fault entry may hold an IntProperty; if that read
                            // also throws, Fault gets no entry, while any other key stores an
                            // empty string.
                            e.printStackTrace()
                            // 故障码可能以数字类型上报
                            if (key == SelfStoveTuoBangPropertyClass.Fault.key) {
                                try {
                                    val value = body.optInt(key)
                                    props[clz] = IntProperty(key, value)
                                } catch (e1: Throwable) {
                                    e1.printStackTrace()
                                }
                            } else {
                                props[clz] = StringProperty(key, "")
                            }
                        }
                    }
                    Type.Num -> {
                        try {
                            // optInt coerces numeric strings, so "42" stores 42, while a value it
                            // can't coerce, such as "E1", stores 0 without throwing.
                            val v = body.optInt(key)
                            logger(">>> Num->[$key : ${v.toString()}]")
                            props[clz] = IntProperty(key, v)
                        } catch (e: Throwable) {
                            // On a thrown error only Fault is retried as a string; any other Num
                            // key is left out of the map.
                            e.printStackTrace()
                            // 可能是转换出错，故障码可能以字符串类型上报
                            if (key == SelfStoveTuoBangPropertyClass.Fault.key) {
                                try {
                                    val value = body.optString(key)
                                    props[clz] = StringProperty(key, value)
                                } catch (e1: Throwable) {
                                    e1.printStackTrace()
                                }
                            }
                        }
                    }

                    // Bool keys are only logged and add no entry.
                    Type.Bool -> {
                        logger(">>> Bool key:$key ")
                    }
                    Type.Obj -> {
                        try {
                            // A value that is not a JSON object makes getJSONObject throw, which
                            // leaves the key out.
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
                                        // Elements are truncated doubles, so [45.6, null] gives
                                        // [45, 0], because a non-numeric element reads as NaN and
                                        // NaN.toInt() is 0.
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
     * Returns a fresh copy of the enum values on each access; that order is the order entries
     * enter the map and appear in its log.
     */
    override val propertyClass: Array<SelfStoveTuoBangPropertyClass>
        get() = SelfStoveTuoBangPropertyClass.values()

    private fun logger(msg: String) {
        LogUtil.i(msg, TAG)
    }

    /**
     * True only when the Online entry is an IntProperty with value 1; a missing entry, another
     * property type or any other number yields false.
     */
    override fun parseOnLine(props: Map<out PropertyClassInterface, PropertyValue>, tag: String): Boolean {
        return if (props.containsKey(SelfStoveTuoBangPropertyClass.Online)) {
            val value = props[SelfStoveTuoBangPropertyClass.Online]
            (value as? IntProperty)?.value == 1
        } else false
    }

    override val key: String
        get() = "SelfStoveTuoBangProduct"
}
