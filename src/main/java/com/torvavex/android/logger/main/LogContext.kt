/*
 * Holds the settings and shared services that one logger instance works with: the Param values,
 * the application Context, a database source and an API repository created on first use. Param is
 * normally built through its Builder, which fills in defaults, and it can be passed between
 * components as a Parcelable. Its parcel constructor reads fields in exactly the order
 * writeToParcel writes them. appInfo and phoneInfo fall back to defaults when the caller left them
 * unset, and display joins them with the user, host and debug flag into one text block.
 */
package com.torvavex.android.logger.main

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.torvavex.android.logger.db.datasource.DbDataSource
import com.torvavex.android.logger.db.datasource.DbDataSourceImpl
import com.torvavex.android.logger.http.ApiRepository
import com.torvavex.android.logger.http.HttpModel
import com.torvavex.android.logger.upload.AppInfo
import com.torvavex.android.logger.upload.PhoneInfo
import com.torvavex.android.logger.upload.display

class LogContext {
    val version = "2.0.10"
    val param: Param
    internal val context: Context
    private val httpModel: HttpModel
    /**
     * Created lazily, so the repository and its use of httpModel start only when something first
     * asks for it.
     */
    internal val apiRepository by lazy { ApiRepository(httpModel) }
    internal val dbDataSource: DbDataSource


    internal constructor(context: Context, param: Param) {
        // Only the application context is kept, so holding this object does not keep an Activity
        // alive.
        this.context = context.applicationContext
        this.param = param
        dbDataSource = DbDataSourceImpl(context.applicationContext)
        httpModel = HttpModel(param.host,param.debug)
    }

    /**
     * Evaluated on each read; a missing appInfo yields AppInfo.EMPTY rather than null.
     */
    internal val appInfo get() = param.appInfo ?: AppInfo.EMPTY
    /**
     * When phoneInfo was not set, a default is built from the context on every read.
     */
    internal val phoneInfo get() = param.phoneInfo ?: PhoneInfo.DEFAULT(context)

    companion object

    /**
     * Immutable settings. minLogSize is the smallest log count a non-Crash task needs before it is
     * uploaded, and it is range-checked only when set through the Builder.
     */
    class Param(internal val appId: String,
                internal val appKey: String,
                internal val host: String,
                internal val debug: Boolean,
                internal val phoneInfo: PhoneInfo?,
                internal val appInfo: AppInfo?,
                internal val user: String,
                internal val service: Boolean = true,
                internal val minLogSize: Int, //最少上传条数
                internal val mode: Int) : Parcelable {

        /**
         * Reads fields in the order writeToParcel writes them; a null string becomes empty, and
         * each boolean comes from a byte where any nonzero value means true. Changing one side
         * without the other shifts every later field.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readByte() != 0.toByte(),
                parcel.readParcelable<PhoneInfo>(PhoneInfo::class.java.classLoader),
                parcel.readParcelable<AppInfo>(AppInfo::class.java.classLoader),
                parcel.readString() ?: "",
                parcel.readByte() != 0.toByte(),
                parcel.readInt(),
                parcel.readInt())

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(appId)
            parcel.writeString(appKey)
            parcel.writeString(host)
            parcel.writeByte(if (debug) 1 else 0)
            parcel.writeParcelable(phoneInfo, flags)
            parcel.writeParcelable(appInfo, flags)
            parcel.writeString(user)
            parcel.writeByte(if (service) 1 else 0)
            parcel.writeInt(minLogSize)
            parcel.writeInt(mode)
        }

        /**
         * Starts from empty strings, debug off, service on, minLogSize 10 and mode 0, so every
         * field left unset keeps these values.
         */
        class Builder {
            private var appId: String = ""
            private var appKey: String = ""
            private var host: String = ""
            private var debug: Boolean = false
            private var phoneInfo: PhoneInfo? = null
            private var appInfo: AppInfo? = null
            private var user: String = ""
            private var service: Boolean = true
            private var minLogSize: Int = 10
            private var mode: Int = 0

            fun appId(id: String): Builder {
                this.appId = id
                return this
            }

            fun appKey(key: String): Builder {
                this.appKey = key
                return this
            }

            fun host(host: String): Builder {
                this.host = host
                return this
            }

            fun debug(debug: Boolean): Builder {
                this.debug = debug
                return this
            }

            fun phoneInfo(phoneInfo: PhoneInfo): Builder {
                this.phoneInfo = phoneInfo
                return this
            }

            fun appInfo(info: AppInfo): Builder {
                this.appInfo = info
                return this
            }

            fun user(user: String): Builder {
                this.user = user
                return this
            }

            fun service(service: Boolean): Builder {
                this.service = service
                return this
            }

            fun minLogSize(size: Int): Builder {
                // A zero or negative count falls back to 10, so minLogSize(0) gives 10 while
                // minLogSize(3) keeps 3.
                this.minLogSize = if (size <= 0) 10 else size
                return this
            }

            fun mode(mode: Int): Builder {
                this.mode = mode
                return this
            }

            /**
             * Fields are passed by position, so their order must match the Param constructor.
             */
            fun build() = Param(appId, appKey, host, debug, phoneInfo, appInfo, user, service, minLogSize, mode)
        }

        /**
         * The Android parcel framework looks up this CREATOR object to rebuild Param instances
         * from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param = Param(parcel)
            override fun newArray(size: Int): Array<Param?> = arrayOfNulls(size)
        }

    }

    /**
     * Three newline-separated parts: phone info, then app info, then a section with user, host and
     * debug; it is rebuilt on every access.
     */
    val display get() = "${phoneInfo.display()}\n" +
            "${appInfo.display()}\n" +
            "[其他信息]\nuser:${param.user}\nhost:${param.host} \ndebug:${param.debug}\n"
}
