// Stand-in for MMKV (com.tencent:mmkv): its AAR holds only native code, which can't load under Robolectric.
// Only the members the app calls; each store is kept for real in a SharedPreferences file of the same id.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

class MMKV private constructor(private val prefs: SharedPreferences) {

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext ?: context
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV {
            val c = checkNotNull(context) { "You should Call MMKV.initialize() first." }
            return MMKV(c.getSharedPreferences(mmapID, Context.MODE_PRIVATE))
        }
    }

    fun decodeBool(key: String): Boolean = decodeBool(key, false)

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun decodeString(key: String): String? = decodeString(key, null)

    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    /**
     * Each write here commits the SharedPreferences file to disk before returning, and returns
     * commit's result, unlike MMKV, which writes into its memory-mapped file.
     */
    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()

    fun encode(key: String, value: String?): Boolean =
        if (value == null) prefs.edit().remove(key).commit() else prefs.edit().putString(key, value).commit()

    fun encode(key: String, value: Parcelable?): Boolean {
        if (value == null) return prefs.edit().remove(key).commit()
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, value.describeContents())
            return encode(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP))
        } finally {
            parcel.recycle()
        }
    }

    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>): T? {
        val bytes = decodeString(key)?.let { Base64.decode(it, Base64.NO_WRAP) } ?: return null
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            @Suppress("UNCHECKED_CAST")
            val creator = tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }
}
