package com.pelralia.ns.ui.device.stove

import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.ui.device.ErrorInfoActivity

internal class StoveErrorJump(
    private val activity: StoveActivity,
    private val intCode: Int
) : Function0<Unit> {
  public override operator fun invoke(): Unit {
    // A missing device, product or key gives an empty model.
    val model = activity.tryGetDevice()?.device?.parseProduct()?.key ?: ""
    ErrorInfoActivity.jump(activity, intCode, model)
  }
}
