/*
 * Sets which device panel actions are visible, given a product code and four feature flags for
 * lock, eco, cycle and zenya. For the one model that AppType picks out, clock, zenya and
 * appointment are hidden and the two extra actions are shown instead. For any other code, the
 * title and four actions turn invisible when no flag is set. Otherwise they are shown, and exactly
 * one of energy and zenya stays visible.
 */
package com.pelralia.ns.ui.device

import android.view.View

import com.pelralia.ns.data.model.AppType

internal class RefreshByCodeCallback(private val code:String,private val activity:DevicePanelProduct02Activity):(Boolean,Boolean,Boolean,Boolean) -> Unit{
    override fun invoke(lock: Boolean, eco: Boolean, cycle: Boolean, zenya: Boolean) {
        DevicePanelProduct02Activity.logCode("code=$code,lock:$lock eco:$eco cycle:$cycle zenya:$zenya")
        /** This model shows the extra actions instead of clock, zenya and appointment */
        if (AppType.isWaterHeaterForGQ_13_16F4AFEX(code)) {
            activity.binding.deviceActionClock.visibility = View.GONE
            activity.binding.deviceActionZenya.visibility = View.GONE
            activity.binding.deviceActionExtra.visibility = View.VISIBLE
            activity.binding.deviceActionExtra2.visibility = View.VISIBLE
            activity.binding.deviceActionClock.visibility = View.GONE
            activity.binding.deviceActionAppointment.visibility = View.GONE
        } else {
            // true when none of the features is supported
            var flag = !lock && !eco && !cycle && !zenya
            val grey = arrayOf<View>(
                activity.binding.deviceBottomTitle,
                activity.binding.deviceActionAppointment,
                activity.binding.deviceActionZenya,
                activity.binding.deviceActionClock,
                activity.binding.deviceActionEnergy
            )
            // INVISIBLE rather than GONE keeps the space these views take in the layout. With all
            // four flags false, all five views go invisible and the next block is skipped.
            grey.forEach { it.visibility = if (flag) View.INVISIBLE else View.VISIBLE }
            // Example: lock true and zenya false shows all five views, then hides zenya and leaves
            // energy visible.
            if (!flag) {
                if (zenya) {
                    activity.binding.deviceActionEnergy.visibility = View.INVISIBLE
                    activity.binding.deviceActionZenya.visibility = View.VISIBLE
                } else {
                    activity.binding.deviceActionEnergy.visibility = View.VISIBLE
                    activity.binding.deviceActionZenya.visibility = View.INVISIBLE
                }
            }
        }
    }
}
