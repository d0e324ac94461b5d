/*
 * Builds CrashData, the flat record uploaded for one crash, from a CrashLog; convert always sets
 * token empty and takes userName from the caller.
 */
package com.torvavex.android.logger.http

import com.torvavex.android.logger.ext.date2Str
import com.torvavex.android.logger.ext.toList
import com.torvavex.android.logger.upload.CrashLog

/**
 * Inside run, this is data, so type names data's runtime class; a null localizedMessage gives an
 * empty message, and versionName 1.2 with versionCode 5 gives version 1.2.5.
 */
fun CrashLog.convert(userName: String): CrashData = data.run {
    CrashData(
        message = localizedMessage ?: "",
        phoneModel = "${phoneInfo.manufacturer}/${phoneInfo.sysModel}",
        time = timestamp.date2Str(),
        stack = this.toList(),
        packageName = appInfo.applicationId,
        version = "${appInfo.versionName}.${appInfo.versionCode}",
        token = "",
        appVersion = phoneInfo.sysVersion,
        type = this.javaClass.name,
        userName = userName
    )
}

/**
 * Upload form of one crash, built by convert.
 */
data class CrashData(
    val message: String,
    val phoneModel: String,
    val time: String,
    val stack: List<String>,
    val packageName: String,
    val version: String,
    val token: String,
    val appVersion: String,
    val type: String,
    val userName: String
)
