@file:JvmName("AssetsHtmlKt")

package com.pelralia.ns.data

/**
 * Function form of [assetsHtmlForSPlusHeating] (the name of its getter), as the compose screens
 * call it. Kept out of AssetsExtsKt, where it would clash with the getter on the JVM.
 */
fun getAssetsHtmlForSPlusHeating(): String = assetsHtmlForSPlusHeating
