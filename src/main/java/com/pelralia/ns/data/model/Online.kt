/*
 * Parcelable online status, modeled as the singleton objects On and Off.
 */
package com.pelralia.ns.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class Online : Parcelable {
    @Parcelize
    object On : Online()

    @Parcelize
    object Off : Online()
}
