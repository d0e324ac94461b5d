package com.pelralia.ns.ui.device.stove

internal class CheckErrorAction(
    private val activity: StoveActivity
) : Function0<Unit> {
  public override operator fun invoke(): Unit {
    // The error check runs when invoked, not when constructed.
    activity.checkErrorInternal()
  }
}
