package com.pelralia.ns.ui.device.stove

internal class SettingModeSetter(
    private val activity: StoveActivity
) : Function1<Boolean, Unit> {
  /**
   * Writes the flag straight to _settingMode, with no delay.
   */
  public override operator fun invoke(it: Boolean): Unit {
    activity._settingMode = it
  }
}
