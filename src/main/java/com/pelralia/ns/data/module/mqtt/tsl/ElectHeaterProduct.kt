/*
 * Parses an electric heater's JSON property report into a map keyed by ElectHeaterPropertyClass,
 * logging the input, each missing key and the result through LogUtil. parse walks the enum entries
 * and reads each key that is present according to its Type. parseOnLine takes such a map and
 * reports whether the online property equals OnLineValue.On. The object also holds one
 * getter-and-setter provider instance, which it hands out through provider.
 */
package com.pelralia.ns.data.module.mqtt.tsl

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.IntArrayProperty
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.StringProperty
import com.pelralia.ns.data.module.mqtt.tsl.kv.NormalElectGetterAndSetterProvider
import com.pelralia.ns.data.module.mqtt.tsl.kv.ElectGetterAndSetterProvider
import org.json.JSONObject

object ElectHeaterProduct : Product<ElectHeaterPropertyClass> {
    private const val TAG = "_ElectHeaterProduct_"

    private val privateProvider = NormalElectGetterAndSetterProvider()

    /**
     * Returns the same private instance every time, typed as the star-projected interface so that
     * callers see only that interface.
     */
    val provider: ElectGetterAndSetterProvider<*>
        get() = privateProvider

    override val key: String get() = "ElectHeaterProduct"
    override val propertyClass: Array<ElectHeaterPropertyClass>
        get() = ElectHeaterPropertyClass.values()

    override fun parse(json: String, tag: String): Map<ElectHeaterPropertyClass, PropertyValue> {
        LogUtil.e(TAG,
            "+++++++++++++++++++=======================================+++++++++++++++++++")
        LogUtil.e(TAG, "from:$tag")
        LogUtil.e(TAG, "json =[$json]")
        // A blank string returns an empty map before it reaches the JSONObject constructor, which
        // throws on it; other malformed JSON still throws to the caller.
        if (json.isBlank()) return emptyMap()
        val map = mutableMapOf<ElectHeaterPropertyClass, PropertyValue>()
        val jo = JSONObject(json)
        propertyClass.forEach {
            // Missing keys are logged and skipped, so the map holds only the keys that the JSON
            // carries.
            if (!jo.has(it.key).also { hasKey ->
                    if (!hasKey) LogUtil.e(TAG, "不存在key:${it.key}")
                }) {
                return@forEach
            }
            when (it.type) {
                Type.Str -> {
                    val value = jo.optString(it.key)
                    LogUtil.e(TAG, "Str key=${it.key} value=${value?.toString() ?: ""}")
                    map[it] = StringProperty(it.key, value?.toString() ?: "")
                }
                Type.Num -> {
                    val value = jo.optInt(it.key)
                    map[it] = IntProperty(it.key, value)
                }
                Type.Arr -> {
                    try {
                        jo.optJSONArray(it.key)?.let { ja ->
                            val list = ArrayList<Int>()
                            for (i in 0 until ja.length()) {
                                val value = try {
                                    // Each element is read as a double and truncated, so [1, 2.9,
                                    // "x"] becomes [1, 2, 0]: 2.9 drops to 2, and a non-numeric
                                    // element gives NaN, which toInt turns into 0.
                                    ja.optDouble(i).toInt()
                                } catch (e: Throwable) {
                                    0
                                }
                                LogUtil.e("Type.Arr value=$value", "zzzzzzzzz")
                                list.add(value)
                            }
                            map[it] = IntArrayProperty(it.key, list)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        LogUtil.e("Type.Arr error-$e", "zzzzzzzzz")
                    }
                }
                else -> {
                }
            }
        }

        LogUtil.e(TAG, map.toString())
        LogUtil.e(TAG,
            "-----------------=======================================-----------------")
        return map
    }

    override fun parseOnLine(
        props: Map<out PropertyClassInterface, PropertyValue>,
        tag: String,
    ): Boolean {
        //"online": {"value": "1", "type": "bool", "description": "联网状态", "accessMode": "rw", "required": true}
        return if (props.containsKey(ElectHeaterPropertyClass.Online)) {
            // An entry that is not an IntProperty makes online null, which never equals the On
            // value of 1, so the result is false.
            val online =
                props[ElectHeaterPropertyClass.Online] as? IntProperty
            online?.value == ElectHeaterPropertyClass.OnLineValue.On.value
        } else {
            false
        }
    }
}
