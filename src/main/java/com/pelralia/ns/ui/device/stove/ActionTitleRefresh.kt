package com.pelralia.ns.ui.device.stove

import android.view.View
import android.widget.TextView
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.isE1
import com.pelralia.ns.data.model.isG1
import kotlinx.coroutines.delay

internal class ActionTitleRefresh(
    private val tag: String,
    private val activity: StoveActivity,
    private val actionTitle: TextView
) {
  public suspend fun refresh() {
    // Cancellation during this delay skips the whole refresh.
    delay(100L)
    LogUtil.d(tag, "refreshActionTitle")
    val data = activity.tryGetDevice()
    // Without data or device, the title visibility is left as it was.
    if (data == null) {
      return
    }
    val device = data.device
    if (device == null) {
      return
    }
    // Both model checks require UiMode.RIGHT; any other mode gives false.
    val isShow = (isG1(device) && activity._currentUiMode == StoveActivity.UiMode.RIGHT) ||
        (isE1(device) && activity._currentUiMode == StoveActivity.UiMode.RIGHT)
    actionTitle.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    // The second assignment overrides the first one.
    actionTitle.visibility = if (isShow) View.INVISIBLE else View.VISIBLE
  }
}
