package com.pelralia.ns.ui.device.stove

import android.widget.TextView

internal class RefreshCycleAlphaHalf(
    private val actionName: TextView
) : Function0<Unit> {
  public override operator fun invoke(): Unit {
    // Dims to half opacity; RefreshCycleAlphaOn sets it back to 1.
    actionName.alpha = 0.5f
  }
}
