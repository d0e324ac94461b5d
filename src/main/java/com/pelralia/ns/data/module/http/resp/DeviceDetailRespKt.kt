/*
 * Maps a device-detail response onto the app's Device model, parsing the property JSON string into
 * a DeviceDetail for the product resolved from platform, type and code.
 */
package com.pelralia.ns.data.module.http.resp

import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.DeviceDetail
import com.pelralia.ns.data.model.Online
import com.pelralia.ns.data.module.mqtt.data.ProductFrom
import com.pelralia.ns.data.module.mqtt.data.parseMqttJsonToDeviceDetailCommon

/**
 * defaultPlatform overrides the response's platform for the product type, but 'from' below reads
 * only the response's platform. Code falls back to the given device's code, and repeatType to
 * defaultType, then 0.
 */
fun DeviceDetailResp.toDeviceBean(defaultPlatform: Int?, defaultType:Int?=null,device:Device?): Device{
    // Null strings become empty and null numbers 0; detail stays null when the parser returns
    // null, because apply runs only on a non-null result.
    return Device(
        nickName = deviceNickName?:"",
        schemaName = schemaName?:"",
        deviceId = id?:"",
        mac = deviceName?:"",
        detail = parseMqttJsonToDeviceDetailCommon(
            property?:"", DeviceDetail.empty(),
            product = respProductType(
                platform = defaultPlatform?:platform?:0,
                type = productType?:"",
                code = code?:device?.code?:""
            ),tag = "${deviceName}/${deviceNickName}")?.apply {
            // The parsed detail's status is true only for status 1, and false for null or any
            // other value.
            status = this@toDeviceBean.status == 1
        },
        status = status?:0,
        onLine = if (status == 1) Online.On else Online.Off,
        type = AppType.from(productType, code?:"","DeviceDetailResp::toDeviceBean").value,
        from = if(platform==ProductFrom.From.Baidu.value){
            // A null platform or any other value falls to Self.
            ProductFrom.From.Baidu
        }else{
            ProductFrom.From.Self
        },
        property = property?:"",
        version = version?:"",
        code = code?:device?.code?:"",
        notice = notice?:0,
        noticeText = noticeText?:"",
        repeatType = repeatType?:defaultType?:0
    )
}
