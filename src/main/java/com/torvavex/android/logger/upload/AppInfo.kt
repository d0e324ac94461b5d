/*
 * Holds an app's identity strings and moves them across Parcels. writeToParcel writes the five
 * fields in declaration order, and the Parcel constructor reads them back in that same order,
 * turning a null read into an empty string. Builder collects the fields through chained setters,
 * each starting empty, and build() creates the instance.
 */
package com.torvavex.android.logger.upload

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

data class AppInfo internal constructor(
    internal val applicationId: String,
    internal val versionCode: String,
    internal val versionName: String,
    internal val buildType: String,
    internal val flavor: String
) : Parcelable {
    /**
     * Named CREATOR so the Android framework can find it as the Parcelable creator; it also holds
     * EMPTY.
     */
    companion object CREATOR : Parcelable.Creator<AppInfo> {
        override fun createFromParcel(parcel: Parcel): AppInfo {
            return AppInfo(parcel)
        }

        override fun newArray(size: Int): Array<AppInfo?> {
            return arrayOfNulls(size)
        }

        /**
         * All fields are empty, the same values Builder.build() gives when no setter is called.
         */
        internal val EMPTY = AppInfo("", "", "", "", "")

    }

    /**
     * The read order must match writeToParcel, or the fields land in the wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicationId)
        parcel.writeString(versionCode)
        parcel.writeString(versionName)
        parcel.writeString(buildType)
        parcel.writeString(flavor)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }


    class Builder(context: Context) {

        /**
         * Keeps the application context instead of the one passed in, so the builder does not hold
         * a shorter-lived context such as an Activity.
         */
        private val context = context.applicationContext

        private var applicationId: String = ""
        private var versionCode: String = ""
        private var versionName: String = ""
        private var buildType: String = ""
        private var flavor: String = ""


        fun applicationId(id: String): Builder {
            applicationId = id
            return this
        }

        fun versionCode(versionCode: String): Builder {
            this.versionCode = versionCode
            return this
        }

        fun versionName(versionName: String): Builder {
            this.versionName = versionName
            return this
        }

        fun buildType(buildType: String): Builder {
            this.buildType = buildType
            return this
        }

        fun flavor(flavor: String): Builder {
            this.flavor = flavor
            return this
        }

        /**
         * Fields never set stay as empty strings; each call makes a new AppInfo from the current
         * values.
         */
        fun build(): AppInfo {
            return AppInfo(
                applicationId, versionCode, versionName, buildType, flavor
            )
        }


    }

}
