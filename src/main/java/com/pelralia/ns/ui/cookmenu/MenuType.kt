/*
 * Lists cooking methods, each with display text, an icon and a picture; every constant shares the
 * same two drawables.
 */
package com.pelralia.ns.ui.cookmenu

import androidx.annotation.DrawableRes
import com.pelralia.ns.R

enum class MenuType(
    val text: String, @DrawableRes val icon: Int, @DrawableRes val pic: Int
) {

    Kao("烧烤", R.mipmap.ic_launcher, R.drawable.bg),
    Dun("炖/焖", R.mipmap.ic_launcher, R.drawable.bg),
    Zheng("蒸", R.mipmap.ic_launcher, R.drawable.bg),
    Zha("空气炸", R.mipmap.ic_launcher, R.drawable.bg),
    Hong("烘培", R.mipmap.ic_launcher, R.drawable.bg),
    Other("其他", R.mipmap.ic_launcher, R.drawable.bg);

    companion object {
        /**
         * Codes 1 to 5 map in order onto the first five constants, and any other code, such as 0
         * or 6, maps to Other.
         */
        fun from(type: Int): MenuType {
            return when (type) {
                1 -> Kao
                2 -> Dun
                3 -> Zheng
                4 -> Zha
                5 -> Hong
                else -> Other
            }
        }
    }
}
