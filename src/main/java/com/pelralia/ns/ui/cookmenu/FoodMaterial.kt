/*
 * Pairs an ingredient name with a quantity string. LIST is a fixed set of nine pairs, built on
 * first access, in which the same name appears more than once with different quantities.
 */
package com.pelralia.ns.ui.cookmenu

data class FoodMaterial(
    val name: String,
    val quantity: String
) {
    companion object {
        val LIST by lazy {
            listOf(
                FoodMaterial("菠萝", "半只"),
                FoodMaterial("菠萝", "1只"),
                FoodMaterial("糖", "15克"),
                FoodMaterial("糖", "35克"),
                FoodMaterial("盐", "25克"),
                FoodMaterial("胡椒粉", "35克"),
                FoodMaterial("胡椒粉", "5克"),
                FoodMaterial("迷迭香", "3把"),
                FoodMaterial("迷迭香", "1把"),
            )
        }
    }
}
