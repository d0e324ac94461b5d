/*
 * Sets a given TextView's text to one fixed title string.
 */
package com.pelralia.ns.ui.device.stove

import android.widget.TextView

class SetMoreTitle : (TextView) -> Unit {
    override operator fun invoke(tv: TextView) {
        tv.text = "更多设置"
    }
}
