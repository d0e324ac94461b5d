package com.pelralia.ns.ui.device.stove.mvi

/**
 * Two alert effects count as equal when their alertType matches; all other fields are ignored.
 */
private object AlertTypeComparator : Function2<StoveContract.Effect.AlertEffect, StoveContract.Effect.AlertEffect, Boolean> {
    override fun invoke(p1: StoveContract.Effect.AlertEffect, p2: StoveContract.Effect.AlertEffect): Boolean {
        return p1.alertType == p2.alertType
    }
}
