/*
 * Models the rows of a cook-book description panel. Each subclass pairs the shared drawable with a
 * value title and a fixed label, and LIST gives one default instance of each, in display order.
 */
package com.pelralia.ns.ui.cookmenu

import com.pelralia.ns.R

sealed class CookBookDescVo(
    val icon: Int,
    open val title: String,
    val desc: String,
) {

    /**
     * Only title can change per instance. Icon and desc are fixed by the subclass, so data-class
     * equality compares the title alone.
     */
    data class ShaoKao(override val title: String = "烧烤1") : CookBookDescVo(
        R.drawable.bg,
        title,
        "料理模式",
    )

    data class PinPan(override val title: String = "平盘") : CookBookDescVo(
        R.drawable.bg,
        title,
        "烤盘"
    )

    data class Time(override val title: String = "15分钟") : CookBookDescVo(
        R.drawable.bg,
        title,
        "烹饪时间"
    )

    data class Fair(override val title: String = "中火") : CookBookDescVo(
        R.drawable.bg,
        title,
        "火力"
    )

    data class Easy(override val title: String = "容易") : CookBookDescVo(
        R.drawable.bg,
        title,
        "难易程度"
    )

    data class KouWei(override val title: String = "清淡") : CookBookDescVo(
        R.drawable.bg,
        title,
        "口味"
    )

    companion object {
        /**
         * Built once from the default titles and typed as the base class, so one list can hold
         * every subclass.
         */
        val LIST = listOf<CookBookDescVo>(
            ShaoKao(),
            PinPan(),
            Time(),
            Fair(),
            Easy(),
            KouWei()
        )
    }

}
