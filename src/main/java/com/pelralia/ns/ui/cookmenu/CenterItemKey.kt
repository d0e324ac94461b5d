/*
 * Maps a grid index to the key computed from that CookBookDescVo.
 */
package com.pelralia.ns.ui.cookmenu

class CenterItemKey(
    private val key: (CookBookDescVo) -> Any,
    private val items: List<CookBookDescVo>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
