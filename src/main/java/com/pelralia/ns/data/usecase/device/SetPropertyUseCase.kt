/*
 * Checks that a requested property write is allowed by the product schema for this device, then
 * runs the caller's write block. The device's source picks a schema, and for self-sourced devices
 * its app type narrows the choice further. The requested key must match exactly one entry in that
 * schema's propertyClass, or a DeviceOperationException is thrown before any write happens. On
 * success, the block's Boolean is returned after a short pause.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.model.DeviceOperationException
import com.pelralia.ns.data.module.mqtt.data.ProductFrom
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.ProducerScope

class SetPropertyUseCase : ActionStateUseCase<SetPropertyParam,Boolean>() {
    override suspend fun ProducerScope<ActionState<Boolean>>.execute(param: SetPropertyParam): Boolean {
        return setProperty(param)
    }


    private suspend fun setProperty(param:SetPropertyParam):Boolean{
        val device = param.device
        // Baidu-sourced devices always use BaiduHeaterProduct. Water heater, heating stove and
        // Empty all share SelfHeaterProduct.
        val prodoct = when(device.from){
            ProductFrom.From.Baidu -> BaiduHeaterProduct
            ProductFrom.From.Self -> {
                when(device.appType()){
                    AppType.ElectHeater -> ElectHeaterProduct
                    AppType.SPlusHeater -> SPlusHeaterProduct
                    AppType.WaterHeater -> SelfHeaterProduct
                    AppType.HeatingStove -> SelfHeaterProduct
                    AppType.Empty -> SelfHeaterProduct
                }
            }
        } as Product<*>

        // count tracks how many entries match the key, and find keeps an entry only while there is
        // exactly one match. For example, keys [a, b, a] with key a end with count 2 and find
        // null.
        var count = 0
        var find: PropertyClassInterface? = null
        prodoct.propertyClass.forEach {
            if(it.key == param.property.key){
                count++
                ///如果找到多个 则直接判定为 不支持的属性
                if(count == 1){
                    find = it
                }else{
                    find = null
                }
            }
        }
        // Both the no-match case and the duplicate-match case end up here, so setBlock never runs
        // for them.
        if(find == null){
            throw DeviceOperationException(-1,"不支持的属性${param.property.key}")
        }
        val isSuccess =  param.setBlock()
        // The 300 ms wait runs whether setBlock returned true or false, and only then is the
        // result returned.
        delay(300)
        return isSuccess
    }


}
