/*
 * Pairs an app type with a display name and an integer icon.
 */
package com.pelralia.ns.data.model

data class ProductCategory(val type: AppType, val name: String, val icon: Int)
