/*
 * Turns one device entry from the HTTP response into the app's Device model. toBean asks
 * respProductType for a Product from the entry's type and code, uses it to parse the property JSON
 * into a DeviceDetail, and then runs a product-specific check on the same property string to set
 * the Error flag. Finally it copies the fields across, replacing nulls with empty strings, 0,
 * Online.Off or ProductFrom.From.Self.
 */
package com.pelralia.ns.data.module.http.resp

import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.DeviceDetail
import com.pelralia.ns.data.model.Error
import com.pelralia.ns.data.model.Online
import com.pelralia.ns.data.model.handleError
import com.pelralia.ns.data.module.mqtt.data.ProductFrom
import com.pelralia.ns.data.module.mqtt.data.parseMqttJsonToDeviceDetailCommon
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.data.module.mqtt.tsl.kv.NormalElectGetterAndSetterProvider
import com.pelralia.ns.data.module.mqtt.tsl.splus.NormalSPlusElectGetterAndSetterProvider
import com.pelralia.ns.ui.device.stove.data.create
import com.pelralia.ns.data.module.mqtt.tsl.unSupportBaidu

fun DeviceResp.toBean(): Device {
    // Null inputs become 0 or "" here, so a response with no type or code still resolves to some
    // Product, as AppType.from decides.
    val product = respProductType(platform ?: 0, type ?: "", code ?: "")
    // The key is used only to tag parsing and logs; a null part prints as "null", giving for
    // example "null/Kitchen".
    val deviceKey = "$deviceName/$deviceNickName"
    val detail = parseMqttJsonToDeviceDetailCommon(
        property ?: "", DeviceDetail.empty(), product, deviceKey
    )?.apply {
        // The detail's status is true only when the response status is exactly 1; null or any
        // other number gives false.
        this.status = this@toBean.status?.let { it == 1 } ?: false
    }
    LogUtil.i("$deviceKey parse后 $detail", "parseMqttJsonToDeviceDetailCommon")

    val error: Error = when (product) {
        SelfHeaterProduct -> {
            if (detail != null) {
                if (detail.handleError() != -1) {
                    Error.On
                } else {
                    Error.Normal
                }
            } else {
                Error.Normal
            }
        }

        SelfStoveProduct -> {
            // A branch matched by equality against an object does not smart-cast, so the explicit
            // cast is needed to reach the stove-specific create.
            val msg = (product as SelfStoveProduct).create(
                product.parse(property ?: "", tag = "Device::tryGetPower")
            ).tryGetErrorCode()
            // Only a positive error code counts as a fault; 0 or a negative code leaves Normal.
            if (msg > 0) {
                Error.On
            } else {
                Error.Normal
            }
        }

        SelfStoveTuoBangProduct -> {
            val msg = (product as SelfStoveTuoBangProduct).create(
                product.parse(property ?: "", tag = "Device::tryGetPower")
            ).tryGetErrorCode()
            if (msg > 0) {
                Error.On
            } else {
                Error.Normal
            }
        }

        is ElectHeaterProduct -> {
            val map = product.parse(property ?: "", tag = "Device::tryGetPower")
            val g = product.provider
            if (g is NormalElectGetterAndSetterProvider) {
                // The result is inverted here: true from tryGetErrorProperties means Normal, and
                // false means On.
                if (g.tryGetErrorProperties(map)) {
                    Error.Normal
                } else {
                    Error.On
                }
            } else {
                // A provider of any other kind is not checked and defaults to Normal.
                Error.Normal
            }
        }

        Product.EMPTY -> {
            Error.Normal
        }

        BaiduHeaterProduct -> {
            unSupportBaidu()
        }

        is SPlusHeaterProduct -> {
            val map = product.parse(property ?: "", tag = "Device::tryGetPower")
            val g = product.provider
            if (g is NormalSPlusElectGetterAndSetterProvider) {
                // As with the electric heater, true maps to Normal and false to On.
                if (g.tryGetAnXinZhiShi(map)) {
                    Error.Normal
                } else {
                    Error.On
                }
            } else {
                Error.Normal
            }
        }
    }

    return Device(
        deviceId = deviceId ?: "",
        schemaName = schemaName ?: "",
        mac = deviceName ?: "",
        nickName = deviceNickName ?: "",
        image = image ?: "",
        detail = detail,
        status = status ?: 0,
        onLine = status?.let { if (it == 1) Online.On else Online.Off } ?: Online.Off,
        error = error,
        type = AppType.from(type, code ?: "", "DeviceResp::toBean").value,
        from = platform?.let {
            // Only a platform equal to this enum value selects it; any other number, or null,
            // falls back to Self.
            if (it == ProductFrom.From.Baidu.value) {
                ProductFrom.From.Baidu
            } else {
                ProductFrom.From.Self
            }
        } ?: ProductFrom.From.Self,
        property = property ?: "",
        version = version ?: "",
        code = code ?: "",
        notice = notice ?: 0,
        noticeText = noticeText ?: "",
        repeatType = repeatType ?: 0
    )
}

/**
 * The Product comes from AppType alone; platform is only written to the log.
 */
fun respProductType(platform: Int, type: String, code: String): Product<*> {
    LogUtil.i(
        "platform:$platform type:$type code:$code", "respProductType"
    )
    val app = AppType.from(type, code, "respProductType")
    return when (app) {
        AppType.WaterHeater -> {
            SelfHeaterProduct
        }

        AppType.HeatingStove -> {
            // The match is case-insensitive and can occur anywhere in the code, so "xe1" and
            // "E1-A" both select the TuoBang variant.
            if (code.contains("E1", true)) {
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

        AppType.Empty -> Product.EMPTY
    }
}
