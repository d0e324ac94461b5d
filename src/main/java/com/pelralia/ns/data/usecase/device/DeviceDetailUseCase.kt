/*
 * Loads a device's detail from DeviceRepositoryX on the IO dispatcher and enriches it with the
 * product found by MAC. It then fills a missing code or type from that product. If loading the
 * detail or enriching it throws, a failure state is sent into the producer channel and the
 * caller's initDevice is returned. If the product lookup throws, the error is swallowed, so
 * enrichment just skips the product-based steps. Appointment lists are fetched only for the Baidu
 * platform. checkDevice is a static helper that can also be called from Java.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.base.ActionState
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.base.toFail
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.data.model.display
import com.pelralia.ns.data.model.isCycle
import com.pelralia.ns.data.module.mqtt.data.ProductFrom
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.repository.ProductRepositoryX
import com.pelralia.ns.data.usecase.core.ActionStateUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

class DeviceDetailUseCase : ActionStateUseCase<DeviceDetailParam, Device>() {
    override suspend fun ProducerScope<ActionState<Device>>.execute(
        parameters: DeviceDetailParam
    ): Device {

        // If the detail request throws, the failure still reaches collectors through
        // trySendBlocking, and initDevice is returned so the result is never missing.
        val deviceOffline = try {
            withContext(Dispatchers.IO) {
                DeviceRepositoryX.deviceDetail(parameters.token,parameters.mac,parameters.defaultPlatform,parameters.defaultType,parameters.initDevice)
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            this@execute.trySendBlocking(ex.toFail())
            return parameters.initDevice
        }
        val productBean = try {
            withContext(Dispatchers.Default) {
                ProductRepositoryX.getProductByMac(parameters.token,parameters.mac)
            }
        } catch (ex: Throwable) {
            // A failed product lookup is not reported; the flow goes on without product name,
            // cycle flag or code/type backfill.
            null
        }
        val device = try {
            // These setters mutate deviceOffline in place; checkDevice later copies it only when a
            // field must change.
            if (productBean != null) {
                //直接设备更新对象内容
                deviceOffline.updateCycle(productBean.isCycle())
                deviceOffline.productName = productBean.name
            }
            val appointmentList = if (parameters.defaultPlatform == ProductFrom.From.Baidu.value) {
                withContext(Dispatchers.IO) { DeviceRepositoryX.appointmentList(parameters.token,parameters.mac)}
            } else {
                null
            }
            // If detail is null, a fetched list is dropped; a null list leaves the existing one as
            // it was.
            deviceOffline.detail?.apply {
                appointmentList?.let {
                    this.appointmentList = it
                }
            }
            checkDevice(deviceOffline, productBean)
        } catch (ex: Throwable) {
            ex.printStackTrace()
            this@execute.trySendBlocking(ex.toFail())
            return parameters.initDevice
        }
        return device
    }

    companion object{

        /**
         * 补全设备信息：code或type缺失时用产品信息补齐
         */
        @JvmStatic
        fun checkDevice(device: Device, productBean: ProductBean?): Device {
            LogUtil.i("device:${device.display}","checkDevice")
            // Example: a device with an empty code and type 0 gets both from the product. A
            // non-empty code and a non-zero type keep the device unchanged. A null product returns
            // the same instance.
            val newDevice = productBean?.let {
                device.let {
                    val newCode = if (it.code.isEmpty()){
                        it.copy(code = productBean.code)
                    }else{
                        it
                    }
                    val newType = if (newCode.type == 0) {
                        newCode.copy(type = productBean.type.value)
                    }else{
                        newCode
                    }
                    newType
                }
            } ?: device
            LogUtil.i("->device:${newDevice.display}","checkDevice")
            return newDevice
        }

    }

}
