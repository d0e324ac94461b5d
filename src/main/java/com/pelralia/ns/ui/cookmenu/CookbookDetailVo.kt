/*
 * Holds the data for one recipe's detail view. from copies name, icon and calorie from a
 * CookBookVo, fills top, step and dosing with new Any() objects, and sets desc to a fixed Chinese
 * text.
 */
package com.pelralia.ns.ui.cookmenu

import androidx.annotation.DrawableRes

/**
 * Description: 菜谱
 */
data class CookbookDetailVo(
    val name: String,
    @DrawableRes val icon: Int,
    val calorie: Int,
    val top: Any,
    val step: Any,
    val dosing: Any,
    val desc: String
) {
    companion object {
        fun from(cookBookMenuVo: CookBookVo) = CookbookDetailVo(
            cookBookMenuVo.name, cookBookMenuVo.icon, cookBookMenuVo.calorie,
            Any(), Any(), Any(), "迷迭香跟各种肉类百搭，能够提升肉类的香气，同时又带入了自身独特的味道。用来和牛排一起煎，牛排烹制的过程中。",
        )
    }
}
