/*
 * Gives a grid its span by index: the CookBookDescVo at that index goes, with the unchanged scope,
 * to the supplied span function.
 */
package com.pelralia.ns.ui.cookmenu

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class CenterItemSpan(
    private val span: (LazyGridItemSpanScope, CookBookDescVo) -> GridItemSpan,
    private val items: List<CookBookDescVo>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {

    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
