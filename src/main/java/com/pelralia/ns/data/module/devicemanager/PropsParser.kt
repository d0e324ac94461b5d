/*
 * Turns a device JSON payload into a map of typed property values, reading only the keys named in
 * the given Props array and logging each step. One lazily created instance serves every caller
 * through parser. parse keeps no state between calls, so each call builds a fresh map. A failure
 * while converting one property drops only that key, while a failure outside that handling stops
 * parsing and returns what was collected so far.
 */
package com.pelralia.ns.data.module.devicemanager

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.IntArrayProperty
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.ObjectProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.StringProperty
import com.pelralia.ns.data.module.mqtt.tsl.Type
import org.json.JSONObject

/**
 * 一个带日志的json解析器
 */
class PropsParser private constructor() {
    companion object {
        private const val TAG = "PropsParser"

        val parser: PropsParser by lazy {
            PropsParser()
        }

        private fun i(msg: String) {
            LogUtil.i(msg, TAG)
        }
    }

    fun parse(json: String, dest: Array<Props>,
              tag: String = ""): MutableMap<String, PropertyValue> {
        val map = mutableMapOf<String, PropertyValue>()
        try {
            "[PropsParser::parse]----------------".apply(::i)
            "[PropsParser::parse] @$tag".apply(::i)
            "[PropsParser::parse] dest=$dest".apply(::i)
            "[PropsParser::parse] json=$json".apply(::i)

            // Invalid JSON throws here and lands in the outer catch, so the caller gets an empty
            // map rather than an exception.
            JSONObject(json).run {
                dest.forEach { props ->
                    val key = props.key
                    "     [PropsParser::parse] key=$key".apply(::i)
                    if (!has(props.key)) {
                        "[PropsParser::parse]找不到key:${props.key} @$tag".apply(::i)
                        // Keys absent from the payload are skipped like a continue, so the result
                        // holds only keys actually present.
                        return@forEach
                    }
                    val value: PropertyValue? = when (props.type) {
                        //tsl配置时间为string
                        Type.Str -> kotlin.runCatching {
                            StringProperty(key, optString(props.key))
                        }.onFailure { it.printStackTrace() }.getOrNull()
                        Type.Num -> kotlin.runCatching {
                            // optInt coerces numeric strings and doubles, for example "12" gives
                            // 12 and 3.9 gives 3, and it yields 0 for values it cannot convert.
                            IntProperty(key, optInt(props.key))
                        }.onFailure { it.printStackTrace() }.getOrNull()
                        Type.Obj -> kotlin.runCatching {
                            // getJSONObject throws when the value is not an object; runCatching
                            // turns that into null, so the key is dropped.
                            ObjectProperty(props.key, getJSONObject(props.key))
                        }.onFailure { it.printStackTrace() }.getOrNull()
                        Type.Arr -> kotlin.runCatching {
                            // Only the three error-level properties are decoded as int arrays; any
                            // other Arr property yields null and is left out.
                            when (props) {
                                Props.Error.LowerError,
                                Props.Error.MiddleError,
                                Props.Error.SeniorError -> {
                                    val array = optJSONArray(props.key)
                                    "     [PropsParser::parse] value=$array".apply(::i)
                                    array?.run {
                                        // 无法解析的元素按0处理
                                        IntArrayProperty(props.key, (0 until length()).map {
                                            try {
                                                // optDouble gives NaN for non-numbers, and
                                                // NaN.toInt() is 0, so [1, "x", 2.9] becomes [1, 0,
                                                // 2].
                                                optDouble(it).toInt()
                                            } catch (e: Throwable) {
                                                0
                                            }
                                        })
                                    }
                                }
                                else -> null
                            }
                        }.onFailure { it.printStackTrace() }.getOrNull()
                        Type.Bool -> throw NotImplementedError()
                    }
                    // A null value means conversion failed, so the key is omitted rather than
                    // stored; a key listed twice in dest overwrites its earlier entry.
                    value?.let { map[key] = it }
                }
            }
        } catch (err: Throwable) {
            "[PropsParser::parse] catch e = $err @$tag".apply(::i)
            err.printStackTrace()
        } finally {
            "[PropsParser::parse] finally result = ${map.size} @$tag".apply(
                    ::i)
        }
        return map
    }
}
