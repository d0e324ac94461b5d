/*
 * Sealed set of two parcelable singleton states, Normal and On.
 */
package com.pelralia.ns.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class Error : Parcelable {
    @Parcelize
    object Normal : Error()

    @Parcelize
    object On : Error()
}
