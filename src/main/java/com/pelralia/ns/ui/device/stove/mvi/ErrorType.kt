/*
 * Maps each error case to a string resource id: fixed ones for offline and fault, and Other for
 * any given id.
 */
package com.pelralia.ns.ui.device.stove.mvi

import androidx.annotation.StringRes
import com.pelralia.ns.R

sealed class ErrorType(@StringRes val id: Int) {
    object OfflineType : ErrorType(R.string.toast_device_off_line)

    object FaultType : ErrorType(R.string.toast_device_error_no_op)
    class Other(@StringRes id: Int) : ErrorType(id)
}
