package com.pelralia.ns.ui.device.stove

import android.widget.TextView

internal class RefreshCycleAlphaOn(
    private val actionName: TextView
) : Function0<Unit> {
  public override operator fun invoke(): Unit {
    // Restores full opacity, undoing the 0.5 from RefreshCycleAlphaHalf.
    actionName.alpha = 1f
  }
}
