/*
 * Fills a lazy grid with a two-column spacer, then one MenuItem per list entry whose callback
 * passes that MenuType to onMenuSelected, then another two-column spacer.
 */
package com.pelralia.ns.ui.cookmenu

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class MenuGridContent(private val list: List<MenuType>, private val onMenuSelected: (MenuType) -> Unit) :
    (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        scope.item(span = { GridItemSpan(2) }) { Spacer(modifier = Modifier.height(10.dp)) }
        // Each item is keyed by its MenuType's toString, so entries need distinct strings, since
        // the lazy grid rejects duplicate keys.
        scope.items(count = list.size,
            key = { i -> list[i].toString() },
            contentType = { i -> null },
            itemContent = {
                val menuType = list[it]
                MenuItem(menuType, { onMenuSelected(menuType) })
            })
        scope.item(span = { GridItemSpan(2) }) { Spacer(modifier = Modifier.height(10.dp)) }
    }
}
