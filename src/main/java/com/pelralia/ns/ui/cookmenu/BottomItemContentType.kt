/*
 * Turns a per-material content-type function into a lookup by index into items.
 */
package com.pelralia.ns.ui.cookmenu

class BottomItemContentType(
    private val contentType: (FoodMaterial) -> Any?,
    private val items: List<FoodMaterial>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
