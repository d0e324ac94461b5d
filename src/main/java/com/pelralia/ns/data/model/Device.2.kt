package com.pelralia.ns.data.model

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.module.mqtt.data.ProductFrom
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.ui.device.stove.data.create

/**
 * False for any non-electric product, even if its code equals the C3 code.
 */
fun Device.isElectC3(): Boolean {
    if (parseProduct() != ElectHeaterProduct) {
        return false
    }
    return code == Device.Elect.C3.code
}

/**
 * Null when the product is not electric or the code matches none of C3, C5 or C7.
 */
fun Device.tryGetElectByCode(): Device.Elect? {
    if (parseProduct() != ElectHeaterProduct) {
        return null
    }
    return when (code) {
        Device.Elect.C3.code -> Device.Elect.C3
        Device.Elect.C5.code -> Device.Elect.C5
        Device.Elect.C7.code -> Device.Elect.C7
        else -> null
    }
}

/**
 * Water, electric and S-plus heaters read detail.switch, and a missing detail counts as off.
 * Stoves parse the raw property with their own product; any other stove product reads as off.
 */
fun Device.tryGetPowerCompat(): Boolean {
    LogUtil.e("tryGetPowerCompat->${appType()}", "_parseProduct_")
    return when (appType()) {
        AppType.WaterHeater -> {
            detail?.switch ?: false
        }
        AppType.HeatingStove -> {
            val product = parseProduct()
            if (product is SelfStoveProduct) {
                //基础的水暖炉
                create(product, product.parse(property, "Device::tryGetPower"))
                    .tryGetPowerStateBooleanValue()
            } else if (product is SelfStoveTuoBangProduct) {
                //脱棒炉
                create(product, product.parse(property, "Device::tryGetPower"))
                    .tryGetPowerStateBooleanValue().also {
                        LogUtil.i("-->$it", "cxxxxxxx")
                    }
            } else {
                false
            }
        }
        AppType.ElectHeater -> {
            detail?.switch ?: false
        }
        AppType.SPlusHeater -> {
            detail?.switch ?: false
        }
        AppType.Empty -> false
    }
}

val Device.shortStr get() = "{mac=$mac}"

/**
 * Uses the device's own version when detail is null or its version is empty.
 */
val Device.versionExt
    get() = detail?.version.orEmpty().ifEmpty { version }

val Device.details get() = "{detail=$detail}"

val Device.display get() = "[$mac] ,code=$code ,type=$type"

/**
 * Only devices from Baidu are excluded.
 */
fun Device.isSupportOTAUseByWaterHeater(): Boolean {
    return from != ProductFrom.From.Baidu
}

/**设置Online的状态值*/
fun Device.setOnLineAll(newValue: Boolean): Device {
    LogUtil.i("setOnLineAll :$newValue  --> $onLine", "_uiStatus_")
    // Keeps both on-line flags in step: the Online enum here and the Boolean in detail. A null
    // detail stays null, and the copy is stamped with the current time.
    val onLine = if (newValue) {
        Online.On
    } else {
        Online.Off
    }

    val details = detail?.copy(onLine = newValue)
    return this.copy(
        onLine = onLine,
        detail = details,
        time = System.currentTimeMillis()
    )
}

fun Device.isEmpty(): Boolean {
    // Empty if either the id or the mac is empty.
    return deviceId == "" || mac == ""
}

/* 使用nick作为显示名 */
fun Device.getDisplayName(): String {
    return nickName.ifEmpty { "" }
}

fun Device.isG1(): Boolean {
    // Case-insensitive substring match, so "xa1" also matches.
    return code.contains("A1", true)
}

fun Device.isE3(): Boolean {
    return code.contains("A2", true)
}

fun Device.isE1(): Boolean {
    return code.contains("E1", true)
}

/**根据from 和 appType来确定Product类型*/
fun Device.parseProduct(): Product<*> = when (from) {
    ProductFrom.From.Baidu -> {
        SelfHeaterProduct
    }
    ProductFrom.From.Self -> when (appType()) {
        AppType.WaterHeater -> {
            SelfHeaterProduct
        }
        AppType.HeatingStove -> {
            // Substring test, so any stove code containing "e1" is treated as the E1 type.
            if (this.isE1()) {
                /*E1 为脱棒炉*/
                SelfStoveTuoBangProduct
            } else {
                SelfStoveProduct
            }
        }
        AppType.ElectHeater -> {
            ElectHeaterProduct
        }
        AppType.SPlusHeater -> {
            SPlusHeaterProduct
        }
        AppType.Empty -> {
            SelfHeaterProduct
        }
    }
}
