/*
 * Defines the app's device record: a data class holding identity, display, status and product
 * fields, which it writes to and reads from an Android Parcel in one fixed field order. Extension
 * functions classify a device. parseProduct picks a product definition from the source (from) and
 * appType, and isElectC3, tryGetElectByCode and tryGetPowerCompat build on that choice.
 * setOnLineAll returns a copy rather than changing the device. cycleAble alone is changed in
 * place, through updateCycle.
 */
package com.pelralia.ns.data.model

import android.os.Parcel
import android.os.Parcelable
import com.pelralia.ns.R
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.data.ProductFrom
import kotlin.ReplaceWith
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.ui.device.stove.data.create

data class Device(
        /**
         * 设备昵称
         */
        val nickName: String = "",

        /**
         * 设备产品名称
         */
        val schemaName: String = "",
        /**
         * 设备Id
         */
        override val deviceId: String,

        /**
         * 设备mac地址
         */
        override val mac: String,

        /**
         * 设备图标地址
         */
        val image: String = "",

        /**
         * 设备详情
         */
        val detail: DeviceDetail? = null,

        /**
         * 设备图标
         */
        @Deprecated(message = "无用属性", replaceWith = ReplaceWith("image"))
        val icon: Int = R.drawable.device_placeholder_icon,

        /**
         * 在线状态
         */
        @Deprecated(message = "见onLine")
        val status: Int = 0,

        /**
         * 在线状态
         */
        val onLine: Online = Online.On,

        /**
         * 故障状态
         */
        val error: Error = Error.Normal,

        /**
         * 设备创建时间
         */
        val createTime: Long = -1,

        /**
         * 设备类型
         */
        override val type: Int,

        /**
         * 设备预约能力
         */
        private var cycleAble: Boolean = false,

        /**
         * 产品名称
         */
        var productName: String = "",

        /**
         * 产品来源
         */
        override val from: ProductFrom.From,

        /**
         * 产品命名
         */
        val property: String,

        /**
         * 产品版本号
         */
        val version: String,

        /**
         * 激活码
         */
        val code: String,

        /**
         * 通知服务
         */
        val notice: Int,

        /**
         * 消息通知描述语
         */
        val noticeText: String,

        /**
         * 1-7整周 2- 详细设置的一天
         */
        val repeatType: Int,

        /**
         * When this copy was made; copies are stamped so that an otherwise equal Device still
         * counts as a change. Not parcelled.
         */
        val lastUpdate: Long = 0L

) : MqttDevice, ProductFrom, Parcelable {

    /**
     * Uses MqttDevice's default appType; parseProduct and tryGetPowerCompat both branch on this
     * result.
     */
    override fun appType(): AppType = super<MqttDevice>.appType()

    /**
     * Mutates this instance. Because cycleAble is a constructor property, this also changes equals
     * and hashCode.
     */
    fun updateCycle(cycleAble: Boolean) {
        this.cycleAble = cycleAble
    }

    /**
     * True when scheduling was enabled through updateCycle or repeatType is 1. For example,
     * cycleAble false with repeatType 2 gives false.
     */
    fun isCycleCompat(): Boolean {
        return cycleAble || repeatType == 1
    }

    /**
     * Codes are lowercase and are matched against code by exact, case-sensitive equality.
     */
    enum class Elect(val code: String) {
        C3("c3"), C5("c5"), C7("c7")
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the positional reads in Creator.createFromParcel. Adding or
     * moving a field on one side only shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nickName)
        parcel.writeString(schemaName)
        parcel.writeString(deviceId)
        parcel.writeString(mac)
        parcel.writeString(image)
        // A 0/1 presence flag comes before detail, so the reader knows whether DeviceDetail's
        // fields follow.
        detail.also {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(icon)
        parcel.writeInt(status)

        parcel.writeParcelable(onLine, flags)
        parcel.writeParcelable(error, flags)
        parcel.writeLong(createTime)
        parcel.writeInt(type)
        parcel.writeInt(if (cycleAble) 1 else 0)
        parcel.writeString(productName)
        // from is stored by enum name. valueOf on the read side throws if the name no longer
        // matches a constant.
        parcel.writeString(from.name)
        parcel.writeString(property)
        parcel.writeString(version)
        parcel.writeString(code)
        parcel.writeInt(notice)
        parcel.writeString(noticeText)
        parcel.writeInt(repeatType)
    }

    class Creator : Parcelable.Creator<Device> {
        override fun newArray(size: Int): Array<Device?> {
            return arrayOfNulls(size)
        }

        /**
         * Arguments are positional, in constructor order. lastUpdate is omitted, so it takes its
         * default of 0.
         */
        override fun createFromParcel(parcel: Parcel): Device {
            return Device(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt().let {
                        // Flag 0 means detail was null and nothing else was written for it.
                        if (it == 0)
                            null
                        else
                            DeviceDetail.CREATOR.createFromParcel(parcel)
                    },
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readParcelable<Online>(Device::class.java.classLoader)!!,
                    parcel.readParcelable<Error>(Device::class.java.classLoader)!!,
                    parcel.readLong(),
                    parcel.readInt(),
                    (parcel.readInt() != 0),
                    parcel.readString()!!,
                    ProductFrom.From.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt()
            )
        }

    }

    companion object {

        @JvmField
        @Suppress("UNUSED")
        val CREATOR: Parcelable.Creator<Device> = Creator()

        /**
         * The getter builds a new Device on every access. Its deviceId and mac are blank, so
         * isEmpty() returns true for it.
         */
        @JvmStatic
        val EMPTY: Device
            get() = Device("", "", "", "", "", null, R.drawable.device_placeholder_icon, 0, Online.On, com.pelralia.ns.data.model.Error.Normal, 0, AppType.WaterHeater.value, false, "",
                    ProductFrom.From.Self, "", "", "", 0, "", 0)
    }
}

/**
 * Only devices resolved to ElectHeaterProduct (from Self, appType ElectHeater) are checked. Code
 * "C3" fails because the comparison with "c3" is case-sensitive.
 */
fun Device.isElectC3(): Boolean {
    if (parseProduct() != ElectHeaterProduct) {
        return false
    }
    return code == Device.Elect.C3.code
}

/**
 * Maps the code to an Elect constant after the same product gate. Unknown codes or non-electric
 * products give null.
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
 * Water, electric and S-Plus heaters read detail's switch, and a null detail counts as off. Stoves
 * instead derive power from their property string.
 */
fun Device.tryGetPowerCompat(): Boolean {
    LogUtil.e("tryGetPowerCompat->${appType()}", "_parseProduct_")
    return when (appType()) {
        AppType.WaterHeater -> {
            detail?.switch ?: false
        }
        AppType.HeatingStove -> {
            // Any product other than the two stove products makes the power check return false.
            val product = parseProduct()
            if (product is SelfStoveProduct) {
                //基础的水暖炉
                product.create(product.parse(property, "Device::tryGetPower"))
                    .tryGetPowerStateBooleanValue()
            } else if (product is SelfStoveTuoBangProduct) {
                //脱棒炉
                product.create(product.parse(property, "Device::tryGetPower"))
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

val Device.versionExt
    get() = detail?.version.orEmpty().ifEmpty { version }

val Device.details get() = "{detail=$detail}"

val Device.display get() = "[$mac] ,code=$code ,type=$type"

fun Device.isSupportOTAUseByWaterHeater(): Boolean {
    // Returns false only for devices sourced from Baidu.
    return from != ProductFrom.From.Baidu
}

/**设置Online的状态值*/
fun Device.setOnLineAll(newValue: Boolean): Device {
    LogUtil.i("setOnLineAll :$newValue  --> $onLine", "_uiStatus_")
    // Keeps both on-line flags in step: the Online enum here and the Boolean (status) in detail. A null
    // detail stays null, and the copy is stamped with the current time.
    val onLine = if (newValue) {
        Online.On
    } else {
        Online.Off
    }

    // copy keeps every other field, including the private cycleAble, at its current value.
    val details = detail?.copy(status = newValue)
    return this.copy(
        onLine = onLine,
        detail = details,
        lastUpdate = System.currentTimeMillis()
    )
}

fun Device.isEmpty(): Boolean {
    // Only exactly empty strings count; a whitespace-only id or mac is not empty.
    return deviceId == "" || mac == ""
}

/* 使用nick作为显示名 */
fun Device.getDisplayName(): String {
    // Returns nickName unchanged, which is empty when no nickname is set.
    return nickName.ifEmpty { "" }
}

fun Device.isG1(): Boolean {
    // Case-insensitive substring test on code. For example, "xa1" matches, as does any code
    // containing "A1".
    return code.contains("A1", true)
}

fun Device.isE3(): Boolean {
    return code.contains("A2", true)
}

fun Device.isE1(): Boolean {
    // parseProduct uses this to tell the two heating-stove products apart.
    return code.contains("E1", true)
}

/**根据from 和 appType来确定Product类型*/
fun Device.parseProduct(): Product<*> = when (from) {
    // Baidu devices always resolve to SelfHeaterProduct, whatever their appType.
    ProductFrom.From.Baidu -> {
        SelfHeaterProduct
    }
    ProductFrom.From.Self -> when (appType()) {
        AppType.WaterHeater -> {
            SelfHeaterProduct
        }
        AppType.HeatingStove -> {
            // For example, a Self device with appType HeatingStove and code "e1-x" resolves to
            // SelfStoveTuoBangProduct. Any code without "E1" gives SelfStoveProduct.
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
            // Empty falls back to the water heater product.
            SelfHeaterProduct
        }
    }
}
