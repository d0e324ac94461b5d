/*
 * Builds paths to bundled help pages, each computed lazily once on first access.
 */
@file:JvmName("AssetsExtsKt")

package com.pelralia.ns.data

import kotlin.text.isBlank

private const val ASSETS = "file:android_asset/"

/**
 * A blank name gives an empty string instead of the bare asset prefix.
 */
fun assetsHtml(html: String): String = if (html.isBlank()) "" else ASSETS + html

@Deprecated(message = "", replaceWith = ReplaceWith("assetsHtmlDeviceStoveNew"))
val assetsHtmlDeviceStove by lazy { assetsHtml("stove_help.html") }
/**
 * Unlike its siblings, this is a bare file name without the asset prefix.
 */
val assetsHtmlDeviceStoveNew by lazy { "help.png" }
val assetsHtmlDeviceHeating by lazy { assetsHtml("heating_help.html") }
val assetsHtmlElectDeviceHeating by lazy { assetsHtml("elect_heating_help.html") }
val assetsHtmlForSPlusHeating by lazy { assetsHtml("heating_help.html") }
