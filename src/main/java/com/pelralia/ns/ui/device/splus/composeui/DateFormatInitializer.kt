/*
 * Creates a year/month/day formatter separated by slashes that uses the device's default locale.
 */
package com.pelralia.ns.ui.device.splus.composeui

import java.text.SimpleDateFormat
import java.util.Locale

private object DateFormatInitializer : () -> SimpleDateFormat {
    override fun invoke() = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
}
