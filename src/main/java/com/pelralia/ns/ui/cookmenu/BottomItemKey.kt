/*
 * Turns a per-material key function into a key lookup by list index.
 */
package com.pelralia.ns.ui.cookmenu

class BottomItemKey(
    private val key: (FoodMaterial) -> Any,
    private val items: List<FoodMaterial>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
