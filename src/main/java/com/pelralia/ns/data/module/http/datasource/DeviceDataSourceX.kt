/*
 * Turns the device HTTP service's responses into app models for device lists, binding, renaming,
 * removal, status, properties, error texts, appointments, products, stove settings and water/gas
 * statistics. The interface's companion object implements the interface itself, so callers reach
 * every call through the interface name. All methods share one lazily obtained service. Each
 * method forwards the token and arguments to one service call, then maps the reply with
 * parseBooleanX for yes/no results or with parseDataX and a converter for data. Only add reads the
 * raw success flag and code instead, and most methods lower-case the MAC before sending it.
 */
package com.pelralia.ns.data.module.http.datasource

import com.pelralia.ns.data.model.ApiException
import com.pelralia.ns.data.model.Appointment
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.DeviceError
import com.pelralia.ns.data.model.IntProperty
import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.data.module.di.providers.DeviceServiceProvider
import com.pelralia.ns.data.module.http.parseBooleanX
import com.pelralia.ns.data.module.http.parseDataX
import com.pelralia.ns.data.module.http.resp.GetProductResp
import com.pelralia.ns.data.module.http.resp.StoveSettingResp
import com.pelralia.ns.data.module.http.resp.toBean
import com.pelralia.ns.data.module.http.resp.toDeviceBean
import com.pelralia.ns.data.module.mqtt.debugPointForDetailAll
import com.pelralia.ns.data.module.mqtt.debugPointForDeviceList
import com.pelralia.ns.ui.device.splus.vo.StatisticalBo
import com.pelralia.ns.ui.device.splus.vo.toBo
import com.pelralia.ns.ui.device.stove.data.StoveSetting
import com.pelralia.ns.ui.device.stove.data.convert
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

interface DeviceDataSourceX {

    suspend fun list(token: String): List<Device>

    suspend fun add(token: String, mac: String, code: String): AddResult

    suspend fun updateName(token: String, mac: String, deviceNickName: String): Boolean

    suspend fun delete(token: String, mac: String): Boolean

    suspend fun status(token: String, mac: String): Boolean

    /**
     * defaultPlatform, defaultType and device are not used here; they are handed unchanged to
     * toDeviceBean to build the returned Device, and defaultType is null when omitted.
     */
    suspend fun detailAll(
        token: String,
        mac: String,
        defaultPlatform: Int?,
        defaultType: Int? = null,
        device: Device
    ): Device

    /**
     * isStove defaults to false, which selects the general error endpoint rather than the
     * heating-stove one.
     */
    suspend fun errorDetail(token: String, errorCode: String, isStove: Boolean = false): DeviceError

    suspend fun errorDetailElect(token: String, errorCode: String): DeviceError

    suspend fun setProperty(token: String, mac: String, property: IntProperty): Boolean

    suspend fun appointmentList(token: String, mac: String): List<Appointment>

    suspend fun getProductName(token: String, mac: String): ProductBean

    suspend fun productList(token: String): List<ProductBean>

    suspend fun addAppointment(token: String, mac: String, appointment: Appointment): String

    suspend fun editAppointment(token: String, mac: String, appointment: Appointment): Boolean

    suspend fun deleteAppointment(token: String, mac: String, id: String): Boolean

    suspend fun updateStoveSetting(token: String, mac: String, outModeTime: Int, json: String): Boolean

    suspend fun getStoveSetting(token: String, mac: String): StoveSetting?

    /**
     * 查询水气记录
     * @param cycle 1:近一周 2:近一月 3:近一年
     * @param type 1.水 2.气
     */
    suspend fun waterGasRecord(token: String, mac: String, cycle: Int, type: Int): StatisticalBo

    /**
     * Holds no state besides deviceService, so every call is independent of earlier calls.
     */
    companion object : DeviceDataSourceX {

        /**
         * Obtained through DeviceServiceProvider.lazyGet on first access and then reused by every
         * method below, so nothing is resolved until the first request.
         */
        private val deviceService by DeviceServiceProvider.lazyGet()

        override suspend fun list(token: String): List<Device> = deviceService.list(token)
            .parseDataX {
                // Each element becomes whatever debugPointForDeviceList returns when given two
                // builders: one converts a copy with version set to "e1", the other converts the
                // response as it is.
                it.map { resp ->
                    debugPointForDeviceList(
                        { resp.copy(version = "e1").toBean() },
                        { resp.toBean() }
                    )
                }
            }

        override suspend fun add(token: String, mac: String, code: String): AddResult =
            deviceService.bind(token, mac.lowercase(Locale.getDefault()), code).run {
                // Success is checked first. Code 120 then maps to NotTheProduct. Any other failure
                // keeps its code and wraps that code and the server message in an ApiException for
                // the caller.
                when {
                    success -> AddResult.Success
                    this.code == 120 -> AddResult.Fail.NotTheProduct
                    else -> AddResult.Fail.Other(this.code, ApiException(this.code, message))
                }
            }

        override suspend fun delete(token: String, mac: String): Boolean =
            deviceService.delete(token, mac.lowercase(Locale.getDefault())).parseBooleanX()

        /**
         * Unlike delete and status, the nickname call sends the MAC exactly as given, without
         * lower-casing.
         */
        override suspend fun updateName(token: String, mac: String, deviceNickName: String): Boolean =
            deviceService.updateName(token, mac, deviceNickName).parseBooleanX()

        override suspend fun status(token: String, mac: String): Boolean =
            deviceService.status(token, mac.lowercase(Locale.getDefault())).parseBooleanX()

        /**
         * The property is sent as its separate key and value, and the reply is reduced to a
         * Boolean.
         */
        override suspend fun setProperty(token: String, mac: String, property: IntProperty): Boolean =
            deviceService.setProperty(token, mac.lowercase(Locale.getDefault()), property.key, property.value)
                .parseBooleanX()

        override suspend fun detailAll(
            token: String,
            mac: String,
            defaultPlatform: Int?,
            defaultType: Int?,
            device: Device,
        ): Device {
            // The raw reply is fetched first and then converted through debugPointForDetailAll,
            // using the same two-builder pattern as list.
            val resp = deviceService.detail(token, mac.lowercase(Locale.getDefault()))
            return resp.parseDataX {
                debugPointForDetailAll(
                    { it.copy(version = "e1").toDeviceBean(defaultPlatform, defaultType, device) },
                    { it.toDeviceBean(defaultPlatform, defaultType, device) }
                )
            }
        }

        override suspend fun errorDetail(token: String, errorCode: String, isStove: Boolean): DeviceError {
            var handledCode = errorCode
            // Single-character codes get a leading zero, so "5" is sent as "05". "12" and the
            // empty string are sent unchanged.
            if (handledCode.length == 1) {
                handledCode = "0$errorCode"
            }
            // Both endpoints map a null payload to DeviceError(""), so the caller always receives
            // a DeviceError.
            return if (isStove) {
                deviceService.errorDetailForHeatingStove(token, handledCode).parseDataX {
                    DeviceError(it ?: "")
                }
            } else {
                deviceService.errorDetail(token, handledCode).parseDataX {
                    DeviceError(it ?: "")
                }
            }
        }

        /**
         * Uses the same endpoint as the non-stove errorDetail but skips the padding, so "5" is
         * sent as "5".
         */
        override suspend fun errorDetailElect(token: String, errorCode: String): DeviceError =
            deviceService.errorDetail(token, errorCode).parseDataX {
                DeviceError(it ?: "")
            }

        override suspend fun appointmentList(token: String, mac: String): List<Appointment> =
            deviceService.getRegularTime(token, mac.lowercase(Locale.getDefault()))
                .parseDataX { it.map { resp -> resp.toBean() } }

        override suspend fun getProductName(token: String, mac: String): ProductBean =
            deviceService.getProductName(token, mac.lowercase(Locale.getDefault())).parseDataX(GetProductResp::toBean)

        /**
         * Converts each product with toBean(true), whereas getProductName uses toBean through a
         * method reference with no extra argument.
         */
        override suspend fun productList(token: String): List<ProductBean> =
            deviceService.productList(token).parseDataX { it.map { resp -> resp.toBean(true) } }

        override suspend fun addAppointment(token: String, mac: String, appointment: Appointment): String {
            // The when is an expression, so it must cover every mode. Cycle is encoded as 1 and
            // Once as 0.
            val mode =
                when (appointment.mode) {
                    Appointment.Mode.Cycle -> 1
                    Appointment.Mode.Once -> 0
                }
            // The open flag is sent as 1 or 0. The arguments go in the order start hour, end hour,
            // start minute, end minute, and this order must match the service signature.
            val resp =
                deviceService.addRegularTime(
                    token,
                    mac.lowercase(Locale.getDefault()),
                    mode,
                    appointment.startHour,
                    appointment.endHour,
                    appointment.startMin,
                    appointment.endMin,
                    if (appointment.open) 1 else 0
                )
            // A null payload becomes an empty string, so the caller always receives a non-null
            // String.
            return resp.parseDataX { it ?: "" }
        }

        override suspend fun editAppointment(token: String, mac: String, appointment: Appointment): Boolean {
            val mode =
                when (appointment.mode) {
                    Appointment.Mode.Cycle -> 1
                    Appointment.Mode.Once -> 0
                }
            // Uses the same encoding as addAppointment, plus appointment.id to select the entry to
            // change.
            return deviceService.editRegularTime(
                token,
                mac.lowercase(Locale.getDefault()),
                appointment.id,
                mode,
                appointment.startHour,
                appointment.endHour,
                appointment.startMin,
                appointment.endMin,
                if (appointment.open) 1 else 0
            ).parseBooleanX()
        }

        override suspend fun deleteAppointment(token: String, mac: String, id: String): Boolean =
            deviceService.deleteRegularTime(token, mac.lowercase(Locale.getDefault()), id).parseBooleanX()

        override suspend fun updateStoveSetting(token: String, mac: String, outModeTime: Int, json: String): Boolean {
            // The JSON text is sent unchanged as the request body, labelled with MEDIA_TYPE_JSON.
            val body = RequestBody.create(MEDIA_TYPE_JSON.toMediaTypeOrNull(), json)
            return deviceService.updateStoveSetting(token, body).parseBooleanX()
        }

        override suspend fun getStoveSetting(token: String, mac: String): StoveSetting? {
            // The MAC is sent as given. The result is nullable, so callers must handle a missing
            // setting.
            return deviceService.getStoveSetting(token, mac).parseDataX(StoveSettingResp::convert)
        }

        override suspend fun waterGasRecord(token: String, mac: String, cycle: Int, type: Int): StatisticalBo {
            // Both checks run before any request. For example, cycle 4 or type 3 makes error()
            // throw IllegalStateException, and the service is never called.
            if (cycle !in 1..3) error("cycle must be 1:近一周 2:近一月 3:近一年")
            if (type !in 1..2) error("type must be 1:水 2:气")
            // The MAC is sent unlowered, and the payload is mapped to a StatisticalBo with toBo.
            return deviceService.waterGasRecord(token, mac, cycle, type).parseDataX { it.toBo() }
        }

        /**
         * The content type for updateStoveSetting's request body.
         */
        private const val MEDIA_TYPE_JSON = "application/json;charset=utf-8"
    }
}
