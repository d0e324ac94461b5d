package com.pelralia.ns.ui.device.stove

import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.ui.device.ErrorInfoActivity

internal class StoveErrorJumpAlt(
    private val activity: StoveActivity,
    private val intCode: Int
) : Function0<Unit> {
  public override operator fun invoke(): Unit {
    // Any null in the chain yields an empty model, but the jump still happens.
    val model = activity.tryGetDevice()?.device?.parseProduct()?.key ?: ""
    ErrorInfoActivity.jump(activity, intCode, model)
  }
}
