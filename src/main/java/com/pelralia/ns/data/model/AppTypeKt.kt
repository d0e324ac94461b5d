/*
 * Picks the default drawable for a device kind, using the extra string to choose among model
 * variants.
 */
package com.pelralia.ns.data.model

import androidx.annotation.DrawableRes
import com.pelralia.ns.R
import com.pelralia.ns.data.model.AppType.*

const val DEFAULT_BRAND = "noritz"

private const val CODE_WaterHeaterForGQ_13_16F4AFEX = "12"
private const val CODE_SPlusHeater = "13"

@DrawableRes
fun AppType.defaultIcon(extra:String):Int{
    return when(this){
        WaterHeater, Empty -> {
            // Empty shares the water heater rule: extra "12" gives the F4 icon, and anything else
            // gives the placeholder.
            if(extra == CODE_WaterHeaterForGQ_13_16F4AFEX){
                R.drawable.ic_device_water_f4
            } else{
                R.drawable.device_placeholder_icon
            }
        }
        HeatingStove -> {
            R.drawable.icon_device_stove_minus_plus_e3
        }
        ElectHeater -> {
            // Extra "c3" or "c5" selects its own icon, and any other value, including empty, falls
            // back to elect_c7.
            when(extra){
                "c3" ->{
                    R.drawable.elect_c3
                }
                "c5" ->{
                    R.drawable.elect_c5
                }
                else -> R.drawable.elect_c7
            }
        }
        SPlusHeater -> {
            R.drawable.icon_device_s_plus
        }
    }
}
