package com.pelralia.ns.data.model

import android.os.Parcel
import android.os.Parcelable
import com.pelralia.ns.R
import com.pelralia.ns.data.module.mqtt.data.MqttDevice
import com.pelralia.ns.data.module.mqtt.data.ProductFrom
import kotlin.ReplaceWith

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
        val repeatType: Int

) : MqttDevice, ProductFrom, Parcelable {

    /**
     * Calls the MqttDevice implementation of appType explicitly instead of any other inherited
     * one.
     */
    override fun appType(): AppType = super<MqttDevice>.appType()

    fun updateCycle(cycleAble: Boolean) {
        this.cycleAble = cycleAble
    }

    /**
     * True when the reservation ability was set through the constructor or updateCycle, or when
     * repeatType is 1 (the whole week).
     */
    fun isCycleCompat(): Boolean {
        return cycleAble || repeatType == 1
    }

    enum class Elect(val code: String) {
        C3("c3"), C5("c5"), C7("c7")
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the positional reads in Creator.createFromParcel field for field.
     * Adding, removing or reordering a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nickName)
        parcel.writeString(schemaName)
        parcel.writeString(deviceId)
        parcel.writeString(mac)
        parcel.writeString(image)
        // A 0/1 marker comes before detail so the reader knows whether detail's own fields follow.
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
        // Stored by enum name. If a ProductFrom.From constant is renamed, valueOf throws for
        // parcels that still hold the old name.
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

        override fun createFromParcel(parcel: Parcel): Device {
            // The arguments are positional, so they depend on the constructor's parameter order as
            // well as the write order.
            return Device(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt().let {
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
         * This is a getter, so each access builds a new Device. Changing cycleAble or productName
         * on one instance never affects another.
         */
        @JvmStatic
        val EMPTY: Device
            get() = Device("", "", "", "", "", null, R.drawable.device_placeholder_icon, 0, Online.On, com.pelralia.ns.data.model.Error.Normal, 0, AppType.WaterHeater.value, false, "",
                    ProductFrom.From.Self, "", "", "", 0, "", 0)
    }
}
