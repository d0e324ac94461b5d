package com.pelralia.ns.ui.device.stove

import kotlinx.coroutines.delay

internal class SettingModeDelay(
    private val activity: StoveActivity
) {
  public suspend operator fun invoke() {
    // Cancellation during this delay leaves _settingMode unchanged.
    delay(2000L)
    activity._settingMode = false
  }
}
