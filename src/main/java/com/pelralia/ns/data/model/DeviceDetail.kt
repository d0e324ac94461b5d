/*
 * Holds a device's reported state and passes it through Android Parcels by hand. writeToParcel
 * writes each field in a fixed order, and CREATOR reads them back in that same order, so the two
 * must change together. Booleans are stored as ints 1 or 0. Each list is stored as its size
 * followed by its items. The var fields let callers update one snapshot in place, and empty()
 * returns an all-default instance.
 */
package com.pelralia.ns.data.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

/**
 * Every field has a default, so DeviceDetail() yields zeros, false, empty lists and errorCode
 * ERROR_NAN (-1).
 */
data class DeviceDetail(
    val deviceNickName: String = "",
    var temperature: Int = 0,
    var switch: Boolean = false,
    var eco: Boolean = false,
    var childLock: Boolean = false,
    var status: Boolean = false,
    var flame: Boolean = false,
    var cycle: Boolean = false,
    var zenYa: Boolean = false,
    var volume: Int = 0,
    var errorCode: Int = ERROR_NAN,
    var rssi: Int = 0,
    var middleError: List<Int> = emptyList(),
    var seniorError: List<Int> = emptyList(),
    var lowerError: List<Int> = emptyList(),
    var appointmentList: List<Appointment> = emptyList(),
    var version: String = "",
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The flag is handed unchanged to each Appointment; a field added here must be read at the
     * same position in createFromParcel, or every later read shifts.
     */
    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(deviceNickName)
        parcel.writeInt(temperature)
        parcel.writeInt(if (switch) 1 else 0)
        parcel.writeInt(if (eco) 1 else 0)
        parcel.writeInt(if (childLock) 1 else 0)
        parcel.writeInt(if (status) 1 else 0)
        parcel.writeInt(if (flame) 1 else 0)
        parcel.writeInt(if (cycle) 1 else 0)
        parcel.writeInt(if (zenYa) 1 else 0)
        parcel.writeInt(volume)
        parcel.writeInt(errorCode)
        parcel.writeInt(rssi)
        // Length prefix: a list [3, 0] is written as 2, 3, 0, and the reader loops that many
        // times.
        parcel.writeInt(middleError.size)
        for (error in middleError) {
            parcel.writeInt(error)
        }
        parcel.writeInt(seniorError.size)
        for (error in seniorError) {
            parcel.writeInt(error)
        }
        parcel.writeInt(lowerError.size)
        for (error in lowerError) {
            parcel.writeInt(error)
        }
        parcel.writeInt(appointmentList.size)
        for (appointment in appointmentList) {
            appointment.writeToParcel(parcel, flag)
        }
        parcel.writeString(version)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceDetail> {
            // Arguments follow the declared field order, which matches the write order;
            // readString()!! throws on a null slot, and writeToParcel only writes non-null strings
            // here.
            override fun createFromParcel(parcel: Parcel) = DeviceDetail(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                arrayListOf<Int>().apply {
                    // The range reads the count once before looping, so the prefix is consumed
                    // first and each following int becomes one item.
                    for (i in 0 until parcel.readInt()) {
                        add(parcel.readInt())
                    }
                },
                arrayListOf<Int>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(parcel.readInt())
                    }
                },
                arrayListOf<Int>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(parcel.readInt())
                    }
                },
                arrayListOf<Appointment>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(parcelableCreator<Appointment>().createFromParcel(parcel))
                    }
                },
                parcel.readString()!!,
            )

            override fun newArray(size: Int) = arrayOfNulls<DeviceDetail>(size)
        }

        @JvmStatic
        fun empty() = DeviceDetail()
    }
}
