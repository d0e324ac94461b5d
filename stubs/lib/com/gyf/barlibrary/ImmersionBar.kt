// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary), which no registry serves: only the members the app calls.
// It styles the activity's status bar as called: transparent by default, or the given colour, dark or light icons,
// and the content laid out below the bar when fitsSystemWindows is asked for.
package com.gyf.barlibrary

import android.app.Activity
import android.graphics.Color
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat

class ImmersionBar private constructor(private val activity: Activity) {

    companion object {
        @JvmStatic
        fun with(activity: Activity): ImmersionBar = ImmersionBar(activity)
    }

    private var statusBarColor = Color.TRANSPARENT
    private var darkFont = false
    private var fits = false

    fun statusBarColor(@ColorRes statusBarColor: Int): ImmersionBar = apply {
        this.statusBarColor = ContextCompat.getColor(activity, statusBarColor)
    }

    fun statusBarDarkFont(isDarkFont: Boolean): ImmersionBar = apply { darkFont = isDarkFont }

    fun fitsSystemWindows(fits: Boolean): ImmersionBar = apply { this.fits = fits }

    fun init() {
        val window = activity.window
        window.statusBarColor = statusBarColor
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = darkFont
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        content?.getChildAt(0)?.fitsSystemWindows = fits
    }

    /** The bar keeps no state per activity, so there is nothing to release. */
    fun destroy() {}
}
