/*
 * Maps a grid index to the content type contentType gives that CookBookDescVo.
 */
package com.pelralia.ns.ui.cookmenu

class CenterItemContentType(
    private val contentType: (CookBookDescVo) -> Any?,
    private val items: List<CookBookDescVo>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
