package com.pelralia.ns.ui.device.stove

import android.widget.TextView

internal class RefreshCycleAlphaOnAlt(
    private val actionName: TextView
) : Function0<Unit> {
  public override operator fun invoke(): Unit {
    // Same full opacity as RefreshCycleAlphaOn.
    actionName.alpha = 1f
  }
}
