/*
 * Sends device operations through one object: the companion implements the interface, so callers
 * use DeviceRepositoryX directly and each call goes on to DeviceDataSourceX. Most methods pass
 * their arguments straight through. A few reshape the input first: they turn enums into numeric
 * codes, serialize a stove setting to JSON, or choose which property kinds may be sent.
 * checkProduct makes no data-source call and decides from fields already on the request. No state
 * is kept between calls, and every method is suspend, so callers need a coroutine.
 */
package com.pelralia.ns.data.repository

import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.ArrayProperty
import com.pelralia.ns.data.model.BooleanProperty
import com.pelralia.ns.data.model.CheckProductRequest
import com.pelralia.ns.data.model.CheckProductResult
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.DeviceError
import com.pelralia.ns.data.model.DeviceOperationException
import com.pelralia.ns.data.model.IntArrayProperty
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.ObjectProperty
import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.StringProperty
import com.pelralia.ns.data.model.isError
import com.pelralia.ns.data.module.http.datasource.DeviceDataSourceX
import com.pelralia.ns.data.module.mqtt.hadlinks.mqttGson
import com.pelralia.ns.ui.device.splus.vo.Cycle
import com.pelralia.ns.ui.device.splus.vo.StatisticalBo
import com.pelralia.ns.ui.device.splus.vo.Type
import com.pelralia.ns.ui.device.stove.data.StoveSetting
import com.pelralia.ns.ui.device.stove.data.Timing

interface DeviceRepositoryX {
    suspend fun list(token: String): List<Device>
    suspend fun deviceDetail(
        token: String,
        mac: String,
        defaultPlatform: Int?,
        defaultType: Int? = null,
        device: Device
    ): Device

    suspend fun deviceErrorDetail(
        token: String,
        errorCode: String
    ): DeviceError

    suspend fun deviceErrorDetailForHeatingStove(
        token: String,
        errorCode: String
    ): DeviceError

    suspend fun deviceErrorDetailElect(
        token: String,
        errorCode: String
    ): DeviceError

    suspend fun delete(token: String, mac: String): Boolean
    suspend fun addAppointment(token: String, mac: String, appointment: Appointment): String
    suspend fun appointmentList(token: String, mac: String): List<Appointment>
    suspend fun editAppointment(token: String, mac: String, appointment: Appointment): Boolean
    suspend fun updateName(token: String, mac: String, deviceNickName: String): Boolean
    suspend fun deleteAppointment(token: String, mac: String, id: String): Boolean
    suspend fun setProperty(token: String, mac: String, property: PropertyValue): Boolean
    suspend fun updateStoveSetting(token: String, setting: StoveSetting): Boolean
    suspend fun getStoveSetting(token: String, mac: String): StoveSetting
    suspend fun waterGasRecord(token: String, mac: String, cycle: Cycle, type: Type): Any
    suspend fun checkProduct(request: CheckProductRequest): CheckProductResult
    /**
     * Because this is the companion, the interface name itself serves as the default instance, so
     * a call such as DeviceRepositoryX.list(token) resolves to these overrides.
     */
    companion object : DeviceRepositoryX {
        override suspend fun list(token: String): List<Device> {
            return DeviceDataSourceX.list(token)
        }

        override suspend fun deviceDetail(
            token: String,
            mac: String,
            defaultPlatform: Int?,
            defaultType: Int?,
            device: Device
        ): Device {
            // The existing Device is handed to the data source together with the optional
            // defaultPlatform and defaultType, and the Device that comes back is returned
            // unchanged.
            return DeviceDataSourceX.detailAll(token, mac, defaultPlatform, defaultType, device)
        }

        override suspend fun deleteAppointment(token: String, mac: String, id: String): Boolean {
            return DeviceDataSourceX.deleteAppointment(token, mac, id)
        }

        override suspend fun deviceErrorDetail(token: String, errorCode: String): DeviceError {
            return DeviceDataSourceX.errorDetail(token, errorCode)
        }

        override suspend fun deviceErrorDetailElect(
            token: String,
            errorCode: String
        ): DeviceError {

            return DeviceDataSourceX.errorDetailElect(token, errorCode)

        }

        override suspend fun deviceErrorDetailForHeatingStove(
            token: String,
            errorCode: String
        ): DeviceError {
            // This is the same data-source lookup as deviceErrorDetail, differing only in the
            // extra true argument, so heating-stove codes take whatever branch that flag selects
            // in DeviceDataSourceX.
            return DeviceDataSourceX.errorDetail(token, errorCode, true)
        }

        override suspend fun delete(token: String, mac: String): Boolean {
            return DeviceDataSourceX.delete(token, mac)
        }

        override suspend fun addAppointment(
            token: String,
            mac: String,
            appointment: Appointment
        ): String {
            // It returns the String produced by the data source, whereas editing and deleting
            // appointments report a Boolean.
            return DeviceDataSourceX.addAppointment(token, mac, appointment)
        }

        override suspend fun appointmentList(token: String, mac: String): List<Appointment> {
            return DeviceDataSourceX.appointmentList(token, mac)
        }

        override suspend fun editAppointment(
            token: String,
            mac: String,
            appointment: Appointment
        ): Boolean {
            return DeviceDataSourceX.editAppointment(token, mac, appointment)
        }

        override suspend fun updateName(token: String, mac: String, deviceNickName: String): Boolean {
            return DeviceDataSourceX.updateName(token, mac, deviceNickName)
        }

        override suspend fun setProperty(
            token: String,
            mac: String,
            property: PropertyValue
        ): Boolean {

            // Only IntProperty reaches the data source; every other PropertyValue subtype throws
            // DeviceOperationException with code -1 before any request is sent, so callers must be
            // ready to catch it. The when is an expression with no else, so a new PropertyValue
            // subtype will not compile until it gets a branch here.
            return when (property) {
                is ArrayProperty -> {
                    throw DeviceOperationException(-1, "设置ArrayProperty还未实现")
                }
                is BooleanProperty -> {
                    throw DeviceOperationException(-1, "设置BooleanProperty还未实现")
                }
                is IntProperty -> {
                    DeviceDataSourceX.setProperty(token, mac, property)
                }
                is ObjectProperty -> {
                    throw DeviceOperationException(-1, "设置ObjectProperty还未实现")
                }
                is StringProperty -> {
                    throw DeviceOperationException(-1, "设置StringProperty还未实现")
                }
                is IntArrayProperty -> {
                    throw DeviceOperationException(-1, "设置IntArrayProperty还未实现")
                }
            }


        }

        override suspend fun updateStoveSetting(token: String, setting: StoveSetting): Boolean {

            // The setting travels as a JSON string built with the same mqttGson instance used for
            // MQTT payloads, so its field names follow that Gson's configuration, and the mac
            // travels inside the serialized setting.
            val settingJson = mqttGson.toJson(setting)
            return DeviceDataSourceX.updateStoveSetting(
                token,
                "",
                0,
                settingJson
            )

        }


        override suspend fun getStoveSetting(token: String, mac: String): StoveSetting {
            // runCatching catches every failure, including network errors and coroutine
            // cancellation, so this method does not throw; when the fetch fails it returns a
            // StoveSetting for the same mac built with 8 and a default Timing().
            val setting = kotlin.runCatching {
                DeviceDataSourceX.getStoveSetting(token, mac)
            }.getOrNull()
            return setting ?: StoveSetting(mac, 8, Timing())
        }


        override suspend fun waterGasRecord(
            token: String,
            mac: String,
            cycle: Cycle,
            type: Type
        ): StatisticalBo {
         // The override narrows the interface's Any return type to StatisticalBo. Both enums
         // become 1-based codes: Cycle.MONTH with Type.GAS is sent as 2 and 2, and Cycle.WEEK with
         // Type.Water as 1 and 1. Both when expressions are exhaustive, so a new enum value breaks
         // compilation until it is given a code.
         return   DeviceDataSourceX.waterGasRecord(
                token,
                mac,
                when (cycle) {
                    Cycle.WEEK -> 1
                    Cycle.MONTH -> 2
                    Cycle.YEAR -> 3
                },
                when (type) {
                    Type.Water -> 1
                    Type.GAS -> 2
                }
            )
        }

        override suspend fun checkProduct(request: CheckProductRequest): CheckProductResult {
            // The result is decided locally from data already on the request. A device whose
            // notice is 0, or a product for which isError() is false, yields Normal; anything else
            // yields Error carrying that object's noticeText. For example, a device with notice 3
            // gives Error(request, device.noticeText).
            return when (request) {
                is CheckProductRequest.DeviceRequest -> {
                    if (request.device.notice == 0) CheckProductResult.Normal(request)
                    else CheckProductResult.Error(request, request.device.noticeText)
                }
                is CheckProductRequest.ProductRequest -> {
                    if (!request.product.isError()) CheckProductResult.Normal(request)
                    else CheckProductResult.Error(request, request.product.noticeText)
                }
            }
        }

    }
}
