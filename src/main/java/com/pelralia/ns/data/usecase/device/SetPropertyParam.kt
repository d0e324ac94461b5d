package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.usecase.core.TokenParam

/***
 * device, 设备信息
 * property:  属性值
 * setBlock: 发送的数据
 */
data class SetPropertyParam(

        val device: Device,
        val property: PropertyValue,
        val setBlock: suspend () -> Boolean

) : TokenParam()
