/*
 * Two alert effects match when their alertType values are equal.
 */
package com.pelralia.ns.ui.device.stove.mvi

internal inline fun StoveContract.Effect.AlertEffect.isSameAlertType(old: StoveContract.Effect.AlertEffect): Boolean {
    return this.alertType == old.alertType
}
