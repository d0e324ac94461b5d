package com.pelralia.ns.ui.login

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where a login screen was opened from; it travels between LoginActivity and LoginPasswordActivity
 * as a Parcelable extra, and a missing extra reads as Normal.
 */
@Parcelize
enum class From : Parcelable {
    Normal
}
