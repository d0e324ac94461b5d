package com.pelralia.ns.wediget

import android.graphics.Color
import com.pelralia.ns.R

fun StoveProgressBar.updateWidth(large:Boolean){
}

/**
 * Closed shows gray and open shows the app's red, so the bar's color follows the open flag alone.
 */
fun StoveProgressBar.setProgressColor(open:Boolean){
    var color = Color.GRAY
    if (open){
        color = resources.getColor(R.color.color_red_app_80)
    }
    progressColor = color
}
