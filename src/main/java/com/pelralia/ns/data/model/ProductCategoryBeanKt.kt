/*
 * Derives a category id from its name: "Stove" becomes "id:Stove".
 */
@file:JvmName("ProductCategoryBeanKt")

package com.pelralia.ns.data.model

val ProductCategory.id
    get() = "id:$name"
