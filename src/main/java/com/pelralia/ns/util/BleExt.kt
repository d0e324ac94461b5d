/*
 * Reports whether the app already holds the Bluetooth-related runtime permissions for the running
 * Android version. listPermission picks the set, check requires every entry to be granted, and
 * requestBle wraps that check in a suspend call.
 */
package com.pelralia.ns.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object BleExt {

    /**
     * Android 12 (S) and later check three Bluetooth permissions; older versions check only coarse
     * location.
     */
    fun listPermission() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT
        )
    } else {
        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun check(activity: Activity) = listPermission().map {
        ActivityCompat.checkSelfPermission(activity, it)
    }.none { it != PackageManager.PERMISSION_GRANTED }

    /**
     * Resumes immediately with the check result; no permission request is launched here.
     */
    suspend fun requestBle(activity: Activity): Boolean = suspendCancellableCoroutine { continuation ->
        if (check(activity)) {
            continuation.resume(true)
        } else {
            continuation.resume(false)
        }
    }
}
