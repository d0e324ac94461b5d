/*
 * Holds a device's identity strings and app type; every field has a default, and an omitted help
 * calls getAssetsHtmlForSPlusHeating each time one is built.
 */
package com.pelralia.ns.compose.ui.device.vo

import com.pelralia.ns.data.getAssetsHtmlForSPlusHeating
import com.pelralia.ns.data.model.AppType

data class DeviceInfo(
    val pk: String = "",
    val mac: String = "",
    val nickName: String = "",
    val productName: String = "",
    val help: String = getAssetsHtmlForSPlusHeating(),
    val appType: AppType = AppType.Empty
)
