/*
 * Function object that turns a FoodMaterial into its toString() text.
 */
package com.pelralia.ns.ui.cookmenu

internal object FoodMaterialToString : (FoodMaterial) -> String {

    override fun invoke(material: FoodMaterial): String {
        return material.toString()
    }
}
