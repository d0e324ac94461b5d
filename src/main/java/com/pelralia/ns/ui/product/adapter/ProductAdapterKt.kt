/*
 * Loads a device image into an ImageView, falling back to the default icon that the AppType gives
 * for extra.
 */
package com.pelralia.ns.ui.product.adapter

import android.widget.ImageView
import com.pelralia.ns.data.model.AppType
import com.pelralia.ns.data.model.defaultIcon
import com.pelralia.ns.util.setDeviceIcon

fun ImageView.refreshDeviceIcon(path: String, appType: AppType, extra: String) {
    setDeviceIcon(path, appType.defaultIcon(extra))
}
