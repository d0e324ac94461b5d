/*
 * Groups a recipe's detail, suggested recipes and steps for display, with loading defaulting to
 * false.
 */
package com.pelralia.ns.ui.cookmenu

data class CookBookState(
    val detail: CookbookDetailVo,
    val suggestionList: List<CookBookVo>,
    val stepList: List<StepVo>,
    val loading: Boolean = false,
)
