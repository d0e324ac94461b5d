package com.pelralia.ns.ui.device.stove

internal class PreCallPhoneAction(
    private val activity: StoveActivity
) : Function0<Unit> {
  public override operator fun invoke(): Unit {
    // preCallPhone runs only when this callback is invoked.
    activity.preCallPhone()
  }
}
