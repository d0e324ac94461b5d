/*
 * Holds one recipe step as its position, a drawable resource id and a text line, plus one fixed,
 * ordered seven-step list.
 */
package com.pelralia.ns.ui.cookmenu

import com.pelralia.ns.R

data class StepVo(
    val index: Int,
    val icon: Int,
    val desc: String
) {

    companion object {
        /**
         * index runs 0 to 6 in list order, and entries 3 and 6 have an empty desc.
         */
        val LIST = listOf<StepVo>(
            StepVo(0, R.drawable.cookbook_03, "1、将半只去皮去芯菠萝对半纵切，再切1cm厚块"),
            StepVo(1, R.drawable.cookbook_04, "2、菠萝块加糖和盐抖匀"),
            StepVo(2, R.drawable.cookbook_05, "3、均匀平铺在浅盘中央位置"),
            StepVo(3, R.drawable.cookbook_06, ""),
            StepVo(4, R.drawable.cookbook_07, "4、设置空气炸/强火/10分钟"),
            StepVo(5, R.drawable.cookbook_08, "5、烤到5分钟时，拉出烤炉用夹子翻面，推入烤炉继续烘烤即可"),
            StepVo(6, R.drawable.cookbook_09, "")
        )
    }
}
