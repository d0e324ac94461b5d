/*
 * Builds one display record per catalogue entry, cached in LIST.
 */
package com.pelralia.ns.ui.cookmenu

import com.pelralia.ns.R
import kotlin.random.Random

data class CookBookVo(
    val id: Int,
    val name: String,
    val type: MenuType,
    val icon: Int = R.drawable.cookbook_01,
    val calorie: Int,
) {
    companion object {
        /**
         * Calorie is random from 0 to 99 and stays fixed for the process, because LIST caches the
         * first build. Every entry gets the default icon.
         */
        private fun list(): List<CookBookVo> {
            return CookBookResp.LIST.map {
                CookBookVo(
                    id = it.id,
                    name = it.name,
                    type = MenuType.from(it.type),
                    calorie = Random.nextInt(100),
                )
            }
        }

        val LIST by lazy { list() }
    }
}
