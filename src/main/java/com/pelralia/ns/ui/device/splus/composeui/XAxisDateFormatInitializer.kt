/*
 * Creates a month-day formatter separated by a dash that uses the device's default locale.
 */
package com.pelralia.ns.ui.device.splus.composeui

import java.text.SimpleDateFormat
import java.util.Locale

private object XAxisDateFormatInitializer : () -> SimpleDateFormat {
    override fun invoke() = SimpleDateFormat("MM-dd", Locale.getDefault())
}
