/*
 * Holds one device's alert reading (raw type code, value, timestamp) and lets it pass between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must keep the
 * same field order: device string, type, value, time.
 */
package com.pelralia.ns.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * @Description: 报警信息出现时间缓存
 */
data class AlertErrorInfo(
    val device: String,         //设备id
    val type: Int,              //原始数据 其中 type -1 表示正常 0:E00
    val value: Int,             //信息值
    val time: Long              //时间
) : Parcelable {

    companion object {
        /**
         * Twenty-four hours in milliseconds (24*60*60*1000 = 86,400,000), the gap the alert checks
         * compare timestamps against.
         */
        const val TIME = 24 * 60 * 60 * 1000L

        @JvmField
        val CREATOR: Parcelable.Creator<AlertErrorInfo> = object : Parcelable.Creator<AlertErrorInfo> {
            override fun createFromParcel(parcel: Parcel): AlertErrorInfo {
                return AlertErrorInfo(
                    device = parcel.readString()!!,
                    type = parcel.readInt(),
                    value = parcel.readInt(),
                    time = parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<AlertErrorInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(device)
        parcel.writeInt(type)
        parcel.writeInt(value)
        parcel.writeLong(time)
    }
}
