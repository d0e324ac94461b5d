package com.pelralia.ns.ui.device.stove

internal class PreCallPhoneActionAlt(
    private val activity: StoveActivity
) : Function0<Unit> {
  public override operator fun invoke(): Unit {
    // Same as PreCallPhoneAction; the activity is held until invoked.
    activity.preCallPhone()
  }
}
