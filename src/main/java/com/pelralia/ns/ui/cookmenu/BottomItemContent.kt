/*
 * Renders one row of a food-material list inside a lazy list. The class holds the materials, and
 * its composable invoke looks up the entry at the given index, then lays out its name and quantity
 * side by side.
 */
package com.pelralia.ns.ui.cookmenu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * items is read by index on every composition, so index must lie in 0 until items.size or
 * items[index] throws.
 */
class BottomItemContent(private val items: List<FoodMaterial>) {

    // One row per material: name on the left, quantity on the right
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Name cell has a gray_2 background and right-aligned text. Short names are widened to
            // 100.dp, so the text sits against the quantity cell.
            Text(
                text = item.name,
                modifier = Modifier
                    .background(CookBookDefaults.gray_2)
                    .widthIn(min = 100.dp)
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                style = CookBookDefaults.normalTextStyle666.copy(textAlign = TextAlign.End)
            )
            // Quantity cell has the same 100.dp minimum and padding, a gray_1 background and the
            // style's own alignment.
            Text(
                text = item.quantity,
                modifier = Modifier
                    .background(CookBookDefaults.gray_1)
                    .widthIn(min = 100.dp)
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                style = CookBookDefaults.normalTextStyle666
            )
        }
    }
}
