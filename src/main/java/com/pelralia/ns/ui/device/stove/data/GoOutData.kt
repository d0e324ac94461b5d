/*
 * Parcelable value of open (default 0) and hour (default 8), so it can travel in Bundles.
 */
package com.pelralia.ns.ui.device.stove.data

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class GoOutData(
    val open: Int = 0,
    val hour: Int = 8
) : Parcelable
