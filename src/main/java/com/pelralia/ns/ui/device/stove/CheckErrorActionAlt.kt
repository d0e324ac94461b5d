package com.pelralia.ns.ui.device.stove

internal class CheckErrorActionAlt(
    private val activity: StoveActivity
) : Function0<Unit> {
  public override operator fun invoke(): Unit {
    // Same as CheckErrorAction: checks only when invoked.
    activity.checkErrorInternal()
  }
}
