/*
 * Enumerates the supported device kinds and maps raw codes to them: from(Int) by numeric value,
 * from(String, String, String) by type string plus model code, and fromByProduct by type string
 * alone. The string mappers return Empty for unknown or missing input, while from(Int) throws.
 * WaterHeater and SPlusHeater share the type string "01", so only the model code separates them.
 */
package com.pelralia.ns.data.model

import com.pelralia.ns.base.LogUtil

import kotlin.jvm.JvmStatic

enum class AppType(val value: Int, val strValue: String, val productName: String) {
    WaterHeater(1, "01", "热水器"),
    HeatingStove(2, "02", "采暖炉"),
    ElectHeater(3, "03", "电热水器"),
    SPlusHeater(4, "01", "s-plus 热水器"),
    Empty(0, "", "empty");

    companion object {
        fun list(): List<AppType> {
            // Drops SPlusHeater and Empty, leaving WaterHeater, HeatingStove and ElectHeater in
            // declaration order.
            return values().toList().minus(AppType.SPlusHeater).minus(AppType.Empty)
        }

        internal fun from(value: Int): AppType {
            // Value 0 (Empty) has no branch, so it throws like any other unknown value.
            return when (value) {
                AppType.HeatingStove.value -> AppType.HeatingStove
                AppType.ElectHeater.value -> AppType.ElectHeater
                AppType.WaterHeater.value -> AppType.WaterHeater
                AppType.SPlusHeater.value -> AppType.SPlusHeater
                else -> throw IllegalStateException("不支持的appType:${value}")
            }
        }

        @JvmStatic
        fun from(type: String?, code: String,tag:String): AppType {
            if (code.isEmpty() || type.isNullOrEmpty()) {
                return Empty
            }
            val appType = when {
                // Checked first because SPlusHeater shares "01" with WaterHeater; for example,
                // type "01" with code "13" gives SPlusHeater, while with code "12" it gives
                // WaterHeater.
                type == AppType.SPlusHeater.strValue && code == "13" -> {
                    AppType.SPlusHeater
                }
                type == AppType.HeatingStove.strValue -> {
                    AppType.HeatingStove
                }
                type == AppType.ElectHeater.strValue -> {
                    AppType.ElectHeater
                }
                type == AppType.WaterHeater.strValue -> {
                    AppType.WaterHeater
                }
                else -> Empty
            }
            LogUtil.d("$appType => AppType::from(type:${type},code:${code}) @$tag", "AppType")
            return appType
        }

        @JvmStatic
        fun isWaterHeaterForGQ_13_16F4AFEX(code:String):Boolean{
            // This is a substring match, so any code containing "12", such as "312", returns true.
            return code.contains("12")
        }

        @JvmStatic
        fun fromByProduct(type: String?): AppType {
            LogUtil.d("AppType::fromByProduct(type:$type)", "AppType")
            if (type.isNullOrEmpty()) {
                return Empty
            }
            // Never yields SPlusHeater, because "01" always maps to WaterHeater here.
            val appType = when {
                type == HeatingStove.strValue -> {
                    HeatingStove
                }
                type == ElectHeater.strValue -> {
                    ElectHeater
                }
                type == WaterHeater.strValue -> {
                    WaterHeater
                }
                else -> Empty
            }
            LogUtil.d("$appType => AppType::fromByProduct(type:$type)", "AppType")
            return appType
        }
    }
}
