/*
 * Gathers device details (platform name, locale language, OS release, manufacturer, model, serial
 * and a screen description) into one value that can travel through an Android Parcel. The primary
 * constructor fills each field from Locale and Build defaults. Builder lets callers override any
 * field and works out the screen string from display metrics when none is set. The Parcel
 * constructor and writeToParcel must keep the same field order, because fields are read back by
 * position.
 */
package com.torvavex.android.logger.upload

import android.content.Context
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

/**
 *
 * description: 手机信息
 *
 * 手机信息
 */

data class PhoneInfo(
    internal val platform: String = "Android",
    internal val language: String = Locale.getDefault().language,
    internal val sysVersion: String = Build.VERSION.RELEASE,
    internal val manufacturer: String = Build.MANUFACTURER,
    internal val sysModel: String = Build.MODEL,
    internal val serial: String = Build.SERIAL,
    /** width*height/density/dpi */
    internal val screen: String = ""
): Parcelable {

    /**
     * Reads the seven strings in the order writeToParcel writes them, and turns a null string into
     * "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(platform)
        parcel.writeString(language)
        parcel.writeString(sysVersion)
        parcel.writeString(manufacturer)
        parcel.writeString(sysModel)
        parcel.writeString(serial)
        parcel.writeString(screen)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhoneInfo> {

        /**
         * The context is unused, so the result matches a plain PhoneInfo() with an empty screen
         * string.
         */
        @JvmStatic
        internal fun DEFAULT(context: Context) = PhoneInfo().copy()

        override fun createFromParcel(parcel: Parcel): PhoneInfo {
            return PhoneInfo(parcel)
        }

        override fun newArray(size: Int): Array<PhoneInfo?> {
            return arrayOfNulls(size)
        }
    }

    class Builder(context: Context) {

        /**
         * Holds the application-wide context rather than the one passed in.
         */
        private val context: Context = context.applicationContext

        private var platform: String = "Android"

        private var language: String = Locale.getDefault().language

        private var sysVersion: String = Build.VERSION.RELEASE

        private var manufacturer: String = Build.MANUFACTURER

        private var sysModel: String = Build.MODEL

        private var serial: String = Build.SERIAL

        /**
         * Null means not set, so build() falls back to the display metrics.
         */
        private var screen: String? = null

        fun platform(platform: String) = apply { this.platform = platform }

        fun language(language: String) = apply { this.language = language }

        fun sysVersion(sysVersion: String) = apply { this.sysVersion = sysVersion }

        fun manufacturer(manufacturer: String) = apply { this.manufacturer = manufacturer }

        fun sysModel(sysModel: String) = apply { this.sysModel = sysModel }

        fun serial(serial: String) = apply { this.serial = serial }

        /** width*height/density/dpi */
        fun screen(screen: String) = apply { this.screen = screen }

        fun build(): PhoneInfo {

            // For example, width 1080, height 2340, density 2.75 and dpi 440 give
            // "1080*2340/2.75/440". If resources or metrics are null, the screen string is "".
            val screen = screen ?: context.resources?.displayMetrics?.let {
                "${it.widthPixels}*${it.heightPixels}/${it.density}/${it.densityDpi}"
            } ?: ""

            return PhoneInfo(platform, language, sysVersion, manufacturer, sysModel, serial, screen)
        }
    }
}
